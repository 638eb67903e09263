// Stand-in for Realm Java written for this project (in-memory, for running under Robolectric); not Realm's code.
package io.realm;

import java.util.Collections;

/**
 * Base class of the model classes. An object made with {@code new} is unmanaged; the objects that
 * queries return are the rows held by the store (managed). The two fields below are the store's
 * bookkeeping and are not model data (transient, and outside the model class).
 */
public abstract class RealmObject {
    transient volatile RealmStore realmStore;
    transient volatile boolean realmDeleted;

    protected RealmObject() {
    }

    /** True for unmanaged objects and for managed rows that have not been deleted. */
    public final boolean isValid() {
        return realmStore == null || !realmDeleted;
    }

    /** Deletes this row; must run inside a write transaction. */
    public final void deleteFromRealm() {
        RealmStore store = realmStore;
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realmDeleted) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        store.checkInTransaction();
        store.delete(Collections.singletonList(this));
    }

    /**
     * Calls the listener on this thread's Looper (the main Looper if it has none) after commits
     * that change this object's fields, the fields of objects it links to, or delete it.
     */
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        RealmStore store = realmStore;
        if (store == null) {
            throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        }
        store.addListener(Realm.openOnThisThread(store), this, listener, false);
    }

    public final <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        RealmStore store = realmStore;
        if (store == null) {
            throw new IllegalArgumentException("Cannot remove listener from this unmanaged RealmObject (created outside of Realm)");
        }
        store.removeListener(this, listener);
    }
}
