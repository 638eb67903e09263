// Stand-in for Realm Java written for this project (in-memory, for running under Robolectric); not Realm's code.
package io.realm;

/**
 * Handed to RealmMigration.migrate. Only the schema is available. The in-memory store starts empty
 * in every process (like a fresh install), so Realm never calls a migration here.
 */
public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
