// Stand-in for Realm Java written for this project (in-memory, for running under Robolectric); not Realm's code.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The live result of a query. It keeps its query and re-runs it when the store has changed since
 * the last run (any insert or delete, and every begin and commit of a transaction), so it follows
 * the data like Realm's results do. iterator() (and so for-each) walks a snapshot, so deleting
 * rows inside the loop does not skip any. Access after the Realm instance is closed throws, as in
 * Realm; isValid() tells whether it is still usable.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private volatile boolean asyncPending;
    private List<E> rows;
    private long rowsVersion;

    RealmResults(Realm realm, RealmQuery<E> query, boolean async) {
        this.realm = realm;
        this.query = query;
        this.asyncPending = async;
    }

    /** The current rows, re-running the query if the store changed. */
    List<E> rows() {
        realm.checkOpen();
        synchronized (realm.store) {
            long version = realm.store.version();
            if (rows == null || version != rowsVersion) {
                rows = query.evaluate();
                rowsVersion = version;
            }
            return rows;
        }
    }

    @Override
    public boolean isValid() {
        return !realm.isClosed();
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    /** New live results: these rows, sorted by the fields in turn. */
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        realm.checkOpen();
        return new RealmResults<>(realm, query.then(query.sortStep(fieldNames, sortOrders)), false);
    }

    /** A query over the rows of these results. */
    public RealmQuery<E> where() {
        realm.checkOpen();
        return new RealmQuery<>(realm, query.modelClass(), this);
    }

    /** Deletes all rows of these results; must run inside a write transaction. False if there were none. */
    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        realm.store.checkInTransaction();
        List<E> current = rows();
        if (current.isEmpty()) {
            return false;
        }
        List<RealmObject> objects = new ArrayList<>();
        for (E row : current) {
            objects.add((RealmObject) row);
        }
        realm.store.delete(objects);
        return true;
    }

    /**
     * Calls the listener on this thread's Looper (the main Looper if it has none) after commits
     * that change these results: rows added, removed, reordered, or their fields changed. For
     * results from findAllAsync it is also called once when the "async query" completes.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.checkOpen();
        realm.store.addListener(realm, this, listener, asyncPending);
    }

    /** Run from the Looper after findAllAsync: listeners added meanwhile get their first call. */
    void asyncQueryCompleted(Object looper) {
        asyncPending = false;
        realm.store.deliver(looper);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.store.removeListener(this, listener);
    }
}
