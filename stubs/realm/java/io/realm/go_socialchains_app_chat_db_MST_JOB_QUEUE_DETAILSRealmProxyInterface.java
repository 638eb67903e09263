// Stand-in for Realm Java written for this project (in-memory, for running under Robolectric); not Realm's code.
package io.realm;

/**
 * Accessor interface that MST_JOB_QUEUE_DETAILS implements (Realm's annotation processor would
 * generate it). The model itself implements every method on its own fields.
 */
public interface go_socialchains_app_chat_db_MST_JOB_QUEUE_DETAILSRealmProxyInterface {
    String realmGet$QUEUE_NAME();

    void realmSet$QUEUE_NAME(String value);

    long realmGet$LAST_ADDED_AT();

    void realmSet$LAST_ADDED_AT(long value);

    long realmGet$LAST_RUNT_AT();

    void realmSet$LAST_RUNT_AT(long value);
}
