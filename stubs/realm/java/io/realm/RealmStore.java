// Stand-in for Realm Java written for this project (in-memory, for running under Robolectric); not Realm's code.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

/**
 * The data of one Realm file, held in memory for the life of the process and shared by every
 * Realm instance (on any thread) whose configuration has the same path.
 *
 * Rows are the model objects themselves: each table is a list of "managed" instances owned by the
 * store, so a setter called on an object returned by a query changes the stored data. Reads and
 * structural changes synchronize on the store; write transactions additionally hold writeLock, so
 * transactions from different threads run one after another.
 *
 * Change listeners: after each commit the store posts, to the Looper of every thread that
 * registered a listener (the main Looper for threads without one), a check that recomputes each
 * listener's observed state (the rows of a RealmResults, or the fields of one object, including
 * the fields of objects it links to) and calls the listener when that state differs from what it
 * last saw.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    /**
     * When set, replaces posting to a Looper (for checking the logic on a plain JVM): every
     * notification runnable is handed to this consumer instead.
     */
    static volatile Consumer<Runnable> poster;

    final String path;
    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private long version;
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private RealmStore(String path) {
        this.path = path;
    }

    static RealmStore forPath(String path) {
        synchronized (STORES) {
            RealmStore store = STORES.get(path);
            if (store == null) {
                store = new RealmStore(path);
                STORES.put(path, store);
                touch(new File(path));
            }
            return store;
        }
    }

    /** Creates an empty file at the configuration's path, as opening a Realm creates its file. */
    private static void touch(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            file.createNewFile();
        } catch (Exception ignored) {
            // The file is only looked at by the log-sharing screen; the data lives in memory.
        }
    }

    // ---------------------------------------------------------------- reading

    synchronized long version() {
        return version;
    }

    /** A copy of the current rows of a class, in insertion order. */
    synchronized List<RealmObject> rows(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    // ---------------------------------------------------------------- writing

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** Called at begin, commit and cancel of a transaction: live results re-run their queries and listeners are checked. */
    void changed(boolean notifyListeners) {
        synchronized (this) {
            version++;
        }
        if (notifyListeners) {
            scheduleNotify();
        }
    }

    /**
     * Copies an unmanaged object into the store and returns the managed row. With a primary key,
     * an existing row with the same key gets the passed values (update) or the call fails
     * (!update); linked objects are stored the same way, updating rows with the same key.
     */
    synchronized RealmObject store(RealmObject object, boolean update, Map<RealmObject, RealmObject> done) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (object.realmStore == this) {
            if (object.realmDeleted) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            return object;
        }
        RealmObject managed = done.get(object);
        if (managed != null) {
            return managed;
        }
        ModelInfo info = ModelInfo.of(object.getClass());
        List<RealmObject> table = table(info.type);
        if (info.primaryKey != null) {
            Object key = ModelInfo.get(info.primaryKey, object);
            for (RealmObject row : table) {
                if (sameKey(key, ModelInfo.get(info.primaryKey, row))) {
                    managed = row;
                    break;
                }
            }
            if (managed != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key
                        + " ('" + info.type.getSimpleName() + "." + info.primaryKey.getName() + "')");
            }
        }
        boolean isNew = managed == null;
        if (isNew) {
            managed = info.newInstance();
        }
        done.put(object, managed);
        for (Field f : info.fields.values()) {
            Object value = ModelInfo.get(f, object);
            if (value != null && ModelInfo.isLink(f)) {
                value = store((RealmObject) value, true, done);
            }
            ModelInfo.set(f, managed, value);
        }
        if (isNew) {
            managed.realmStore = this;
            table.add(managed);
        }
        version++;
        return managed;
    }

    private static boolean sameKey(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    private List<RealmObject> table(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(type, table);
        }
        return table;
    }

    /** Removes rows; they report isValid() false, and links to them in other rows become null. */
    synchronized void delete(Collection<? extends RealmObject> objects) {
        Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject object : objects) {
            if (object.realmStore != this || object.realmDeleted) {
                continue;
            }
            List<RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                for (Iterator<RealmObject> it = table.iterator(); it.hasNext(); ) {
                    if (it.next() == object) {
                        it.remove();
                        break;
                    }
                }
            }
            object.realmDeleted = true;
            gone.add(object);
        }
        if (gone.isEmpty()) {
            return;
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject row : table) {
                for (Field f : ModelInfo.of(row.getClass()).fields.values()) {
                    if (ModelInfo.isLink(f) && gone.contains(ModelInfo.get(f, row))) {
                        ModelInfo.set(f, row, null);
                    }
                }
            }
        }
        version++;
    }

    synchronized void deleteAll() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject row : table) {
                row.realmDeleted = true;
            }
        }
        tables.clear();
        version++;
    }

    /** A detached deep copy (links copied too; shared and cyclic links stay shared and cyclic). */
    static RealmObject copy(RealmObject object, Map<RealmObject, RealmObject> done) {
        RealmObject copy = done.get(object);
        if (copy != null) {
            return copy;
        }
        ModelInfo info = ModelInfo.of(object.getClass());
        copy = info.newInstance();
        done.put(object, copy);
        for (Field f : info.fields.values()) {
            Object value = ModelInfo.get(f, object);
            if (value != null && ModelInfo.isLink(f)) {
                value = copy((RealmObject) value, done);
            }
            ModelInfo.set(f, copy, value);
        }
        return copy;
    }

    // ---------------------------------------------------------------- change listeners

    private static final class Registration {
        final Realm owner;
        final Object target;
        final RealmChangeListener<Object> listener;
        final Object looper;
        long seen;
        boolean due;

        Registration(Realm owner, Object target, RealmChangeListener<Object> listener, Object looper) {
            this.owner = owner;
            this.target = target;
            this.listener = listener;
            this.looper = looper;
        }
    }

    /** Registers a listener on a RealmResults or a managed RealmObject, for the calling thread. */
    @SuppressWarnings("unchecked")
    void addListener(Realm owner, Object target, RealmChangeListener<?> listener, boolean dueNow) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        Registration r = new Registration(owner, target, (RealmChangeListener<Object>) listener, currentLooper());
        synchronized (this) {
            r.seen = fingerprint(target);
        }
        r.due = dueNow;
        registrations.add(r);
    }

    void removeListener(Object target, RealmChangeListener<?> listener) {
        for (Registration r : registrations) {
            if (r.target == target && r.listener == listener) {
                registrations.remove(r);
            }
        }
    }

    void removeListeners(Realm owner) {
        for (Registration r : registrations) {
            if (r.owner == owner) {
                registrations.remove(r);
            }
        }
    }

    /** Posts a listener check to every thread that has listeners. */
    void scheduleNotify() {
        Set<Object> loopers = new HashSet<>();
        for (Registration r : registrations) {
            loopers.add(r.looper);
        }
        for (Object looper : loopers) {
            scheduleNotify(looper);
        }
    }

    /** Posts one listener check to the given thread (by its Looper). */
    void scheduleNotify(final Object looper) {
        post(looper, () -> deliver(looper));
    }

    /** Runs the task on the thread of the given Looper (null: the main Looper), later. */
    static void post(Object looper, Runnable task) {
        Consumer<Runnable> override = poster;
        if (override != null) {
            override.accept(task);
        } else {
            new Handler(looper != null ? (Looper) looper : Looper.getMainLooper()).post(task);
        }
    }

    /** Calls, on the current thread, the listeners of this looper that are due or whose observed state changed. */
    void deliver(Object looper) {
        for (Registration r : registrations) {
            if (r.looper != looper) {
                continue;
            }
            if (r.owner != null && r.owner.isClosed()) {
                registrations.remove(r);
                continue;
            }
            long now;
            synchronized (this) {
                now = fingerprint(r.target);
            }
            if (r.due || now != r.seen) {
                r.due = false;
                r.seen = now;
                r.listener.onChange(r.target);
            }
        }
    }

    static Object currentLooper() {
        if (poster != null) {
            return null;
        }
        Looper looper = Looper.myLooper();
        return looper != null ? looper : Looper.getMainLooper();
    }

    /** A hash of what a listener observes: the rows of results, or one object's fields. */
    private static long fingerprint(Object target) {
        if (target instanceof RealmResults) {
            RealmResults<?> results = (RealmResults<?>) target;
            if (!results.isValid()) {
                return 1;
            }
            long h = 17;
            for (Object row : results.rows()) {
                h = h * 31 + rowHash((RealmObject) row, 1);
            }
            return h;
        }
        return rowHash((RealmObject) target, 1);
    }

    private static long rowHash(RealmObject row, int depth) {
        if (row == null) {
            return 0;
        }
        long h = System.identityHashCode(row);
        if (row.realmDeleted) {
            return h * 31 + 1;
        }
        for (Field f : ModelInfo.of(row.getClass()).fields.values()) {
            Object value = ModelInfo.get(f, row);
            if (value instanceof RealmObject) {
                h = h * 31 + (depth > 0 ? rowHash((RealmObject) value, depth - 1) : System.identityHashCode(value));
            } else {
                h = h * 31 + Objects.hashCode(value);
            }
        }
        return h;
    }

    // ---------------------------------------------------------------- text dump

    /** All stored rows as JSON-like text; a link is written as its class and primary key. */
    synchronized String dump() {
        StringBuilder out = new StringBuilder("{\n");
        boolean firstTable = true;
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            out.append(firstTable ? "" : ",\n").append("  \"").append(table.getKey().getSimpleName()).append("\": [");
            firstTable = false;
            boolean firstRow = true;
            for (RealmObject row : table.getValue()) {
                out.append(firstRow ? "\n" : ",\n").append("    {");
                firstRow = false;
                boolean firstField = true;
                for (Field f : ModelInfo.of(row.getClass()).fields.values()) {
                    out.append(firstField ? "" : ", ").append('"').append(f.getName()).append("\": ");
                    firstField = false;
                    Object value = ModelInfo.get(f, row);
                    if (value instanceof RealmObject) {
                        ModelInfo linked = ModelInfo.of(value.getClass());
                        Object key = linked.primaryKey == null ? "#" + System.identityHashCode(value)
                                : ModelInfo.get(linked.primaryKey, value);
                        value = linked.type.getSimpleName() + "(" + key + ")";
                    }
                    appendValue(out, value);
                }
                out.append('}');
            }
            out.append(firstRow ? "]" : "\n  ]");
        }
        return out.append("\n}\n").toString();
    }

    private static void appendValue(StringBuilder out, Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            out.append(value);
            return;
        }
        out.append('"');
        for (char c : String.valueOf(value).toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }
}
