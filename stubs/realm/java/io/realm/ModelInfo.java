// Stand-in for Realm Java written for this project (in-memory, for running under Robolectric); not Realm's code.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the store knows about a model class, found by reflection: its persisted fields (every
 * non-static, non-transient field declared between the model class and RealmObject), the
 * @PrimaryKey field if any, and its no-arg constructor.
 */
final class ModelInfo {
    private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    final Map<String, Field> fields;
    final Field primaryKey;
    private final Constructor<?> constructor;

    private ModelInfo(Class<?> type) {
        if (!RealmObject.class.isAssignableFrom(type) || type == RealmObject.class) {
            throw new IllegalArgumentException(type.getName() + " is not a Realm model class (it must extend RealmObject)");
        }
        this.type = type;
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != RealmObject.class; c = c.getSuperclass()) {
            hierarchy.add(c);
        }
        Collections.reverse(hierarchy);
        Map<String, Field> found = new LinkedHashMap<>();
        Field key = null;
        for (Class<?> c : hierarchy) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Fields marked @Ignore are still persisted and can be queried here, unlike Realm,
                // which skips them just as it skips static and transient fields.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                f.setAccessible(true);
                found.put(f.getName(), f);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    key = f;
                }
            }
        }
        this.fields = Collections.unmodifiableMap(found);
        this.primaryKey = key;
        try {
            this.constructor = type.getDeclaredConstructor();
            this.constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " needs a no-arg constructor", e);
        }
    }

    static ModelInfo of(Class<?> type) {
        ModelInfo info = CACHE.get(type);
        if (info == null) {
            info = new ModelInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    static boolean isLink(Field f) {
        return RealmObject.class.isAssignableFrom(f.getType());
    }

    RealmObject newInstance() {
        try {
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    /** The field a (possibly dotted, through links) field name ends at; throws like Realm for unknown names. */
    Field resolve(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Non-empty field name required.");
        }
        ModelInfo info = this;
        String[] parts = fieldName.split("\\.");
        Field f = null;
        for (int i = 0; i < parts.length; i++) {
            f = info.fields.get(parts[i]);
            if (f == null) {
                throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' (no field '" + parts[i] + "' in class '" + info.type.getSimpleName() + "')");
            }
            if (i < parts.length - 1) {
                if (!isLink(f)) {
                    throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' ('" + parts[i] + "' is not a link)");
                }
                info = of(f.getType());
            }
        }
        return f;
    }

    /** Reads a (possibly dotted) field from a row; a null link on the way gives null. */
    static Object read(Object row, String fieldName) {
        Object value = row;
        for (String part : fieldName.split("\\.")) {
            if (value == null) {
                return null;
            }
            value = get(of(value.getClass()).fields.get(part), value);
        }
        return value;
    }

    static Object get(Field f, Object row) {
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object row, Object value) {
        try {
            f.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
