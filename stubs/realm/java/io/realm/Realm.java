// Stand-in for Realm Java written for this project (in-memory, for running under Robolectric); not Realm's code.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A handle on the in-memory store of one configuration. As in Realm, each thread gets one cached
 * instance per configuration: getDefaultInstance on a thread that already has an open instance
 * returns that same instance with its reference count raised, and close lowers the count; the
 * instance closes when the count reaches zero. A write transaction belongs to the instance, so it
 * is shared by all code on that thread.
 */
public class Realm implements Closeable {
    private static final Object LOCK = new Object();
    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> THREAD_INSTANCES = ThreadLocal.withInitial(HashMap::new);
    private static final ExecutorService ASYNC_WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async-transaction");
        t.setDaemon(true);
        return t;
    });

    private final RealmConfiguration configuration;
    final RealmStore store;
    private int references = 1;
    private volatile boolean closed;
    private boolean inTransaction;

    /** The work of one write transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.forPath(configuration.getPath());
    }

    // ---------------------------------------------------------------- static setup

    /** Keeps the context (its files directory holds the Realm paths) and sets a "default.realm" default configuration. */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        synchronized (LOCK) {
            Realm.context = app != null ? app : context;
        }
        setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    static File filesDir() {
        synchronized (LOCK) {
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            return context.getFilesDir();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (LOCK) {
            defaultConfiguration = configuration;
        }
    }

    public static RealmConfiguration getDefaultConfiguration() {
        synchronized (LOCK) {
            return defaultConfiguration;
        }
    }

    /** Nothing to compact in memory; always succeeds. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return true;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return open(configuration);
    }

    private static Realm open(RealmConfiguration configuration) {
        Map<String, Realm> instances = THREAD_INSTANCES.get();
        Realm realm = instances.get(configuration.getPath());
        if (realm != null && !realm.closed) {
            realm.references++;
            return realm;
        }
        realm = new Realm(configuration);
        instances.put(configuration.getPath(), realm);
        return realm;
    }

    /** The calling thread's open instance on the given store, or null. */
    static Realm openOnThisThread(RealmStore store) {
        Realm realm = THREAD_INSTANCES.get().get(store.path);
        return realm != null && !realm.closed ? realm : null;
    }

    // ---------------------------------------------------------------- life cycle

    /** Lowers the reference count; at zero the instance closes (ending an open transaction) and its listeners are dropped. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (--references > 0) {
            return;
        }
        if (inTransaction) {
            endTransaction();
        }
        closed = true;
        Map<String, Realm> instances = THREAD_INSTANCES.get();
        if (instances.get(configuration.getPath()) == this) {
            instances.remove(configuration.getPath());
        }
        store.removeListeners(this);
    }

    public boolean isClosed() {
        return closed;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    // ---------------------------------------------------------------- transactions

    public boolean isInTransaction() {
        return !closed && inTransaction;
    }

    /** Waits until no other thread is in a write transaction on this store, then starts one. */
    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        }
        store.writeLock.lock();
        inTransaction = true;
        store.changed(false);
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changes cannot be committed in a Realm that is not in a write transaction.");
        }
        endTransaction();
    }

    /** Ends the transaction (nothing is rolled back: changes are already in the store) and notifies listeners. */
    private void endTransaction() {
        inTransaction = false;
        try {
            store.changed(true);
        } finally {
            store.writeLock.unlock();
        }
    }

    /** begin, execute, commit; if execute throws, the transaction is ended and the exception rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                endTransaction();
            }
            throw e;
        }
        if (isInTransaction()) {
            commitTransaction();
        }
    }

    /**
     * Runs the transaction on a background thread with that thread's own instance. Transactions
     * run in submission order; a failure is printed (there is no error callback in this form).
     */
    public void executeTransactionAsync(final Transaction transaction) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        final RealmConfiguration config = configuration;
        ASYNC_WRITER.execute(() -> {
            Realm realm = open(config);
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                realm.close();
            }
        });
    }

    // ---------------------------------------------------------------- data

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of the object; fails if its primary key is already in use. Linked objects are stored too. */
    public void insert(RealmObject object) {
        write(object, false);
    }

    /** Stores a copy of the object, replacing the values of the row with the same primary key if there is one. */
    public void insertOrUpdate(RealmObject object) {
        write(object, true);
    }

    private void write(RealmObject object, boolean update) {
        checkOpen();
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        store.store(object, update, new IdentityHashMap<>());
    }

    /** A detached deep copy of a managed, valid object. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        checkCopyable(realmObject);
        @SuppressWarnings("unchecked")
        E copy = (E) RealmStore.copy(realmObject, new IdentityHashMap<>());
        return copy;
    }

    /** Detached deep copies of managed, valid objects, in iteration order. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        if (realmObjects == null) {
            return new ArrayList<>(0);
        }
        Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            checkCopyable(object);
            @SuppressWarnings("unchecked")
            E copy = (E) RealmStore.copy(object, done);
            copies.add(copy);
        }
        return copies;
    }

    private void checkCopyable(RealmObject object) {
        if (object == null || object.realmStore == null || object.realmDeleted) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    /** Deletes every row of every class. */
    public void deleteAll() {
        checkOpen();
        store.checkInTransaction();
        store.deleteAll();
    }

    /**
     * Writes a text (JSON-like) dump of all stored rows to the file. Like Realm, it refuses to
     * overwrite an existing file.
     */
    public void writeCopyTo(File destination) {
        checkOpen();
        if (destination == null) {
            throw new IllegalArgumentException("The destination argument cannot be null");
        }
        if (destination.exists()) {
            throw new io.realm.internal.IOException("File already exists: " + destination.getAbsolutePath());
        }
        byte[] text = store.dump().getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = new FileOutputStream(destination)) {
            out.write(text);
        } catch (java.io.IOException e) {
            throw new io.realm.internal.IOException("Cannot write " + destination.getAbsolutePath(), e);
        }
    }
}
