// Stand-in for Realm Java written for this project (in-memory, for running under Robolectric); not Realm's code.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * A query on one model class (or on the rows of a RealmResults), built by chained calls.
 * Conditions are joined by AND; or() starts a new alternative, so "a b or() c d" means
 * (a AND b) OR (c AND d); beginGroup()/endGroup() bracket a sub-expression; not() negates the next
 * condition or group. Field names are the Java field names of the model (dotted paths follow
 * links). sort, distinct and limit apply in the order they were called, after filtering.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final ModelInfo info;
    private final RealmResults<E> parent;

    /** Open groups; each is a list of alternatives, each alternative a list of ANDed conditions. */
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean pendingNot;
    private final List<Step> steps;
    private Predicate<Object> frozen;

    private static final class Group {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();
        final boolean negated;

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<>());
        }

        Predicate<Object> build() {
            // A copy, so conditions added to the builder later do not change results already made.
            final List<List<Predicate<Object>>> alts = new ArrayList<>();
            for (List<Predicate<Object>> all : alternatives) {
                alts.add(new ArrayList<>(all));
            }
            Predicate<Object> p = row -> {
                for (List<Predicate<Object>> all : alts) {
                    boolean match = true;
                    for (Predicate<Object> c : all) {
                        if (!c.test(row)) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        return true;
                    }
                }
                return false;
            };
            return negated ? p.negate() : p;
        }
    }

    /** sort, distinct or limit, applied to the filtered rows. */
    interface Step {
        List<Object> apply(List<Object> rows);
    }

    RealmQuery(Realm realm, Class<E> clazz) {
        this(realm, clazz, null);
    }

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> parent) {
        this.realm = realm;
        this.clazz = clazz;
        this.info = ModelInfo.of(clazz);
        this.parent = parent;
        this.steps = new ArrayList<>();
        groups.push(new Group(false));
    }

    Class<E> modelClass() {
        return clazz;
    }

    /** A finished copy of this query with one more step (used by RealmResults.sort). */
    RealmQuery<E> then(Step step) {
        return finished(step);
    }

    /** A finished copy (conditions fixed) with the same steps plus the extra ones. */
    private RealmQuery<E> finished(Step... extra) {
        RealmQuery<E> copy = new RealmQuery<>(realm, clazz, parent);
        copy.frozen = condition();
        copy.steps.addAll(steps);
        copy.steps.addAll(Arrays.asList(extra));
        return copy;
    }

    private Predicate<Object> condition() {
        if (frozen != null) {
            return frozen;
        }
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing right-parenthesis: endGroup() not called for every beginGroup()");
        }
        return groups.peek().build();
    }

    // ---------------------------------------------------------------- building

    private RealmQuery<E> add(Predicate<Object> condition) {
        if (frozen != null) {
            throw new IllegalStateException("This query has been run and cannot be changed");
        }
        if (pendingNot) {
            condition = condition.negate();
            pendingNot = false;
        }
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(pendingNot));
        pendingNot = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        }
        Group group = groups.pop();
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(group.build());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        pendingNot = !pendingNot;
        return this;
    }

    private enum Kind { STRING, NUMBER, BOOLEAN }

    /** The field's type must suit the value compared with it, as Realm checks. */
    private Field field(String fieldName, Kind kind) {
        Field f = info.resolve(fieldName);
        Class<?> t = f.getType();
        boolean ok;
        switch (kind) {
            case STRING: ok = t == String.class; break;
            case BOOLEAN: ok = t == boolean.class || t == Boolean.class; break;
            default: ok = Number.class.isAssignableFrom(t) || (t.isPrimitive() && t != boolean.class && t != char.class);
        }
        if (!ok) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + t.getSimpleName() + ", expected " + kind);
        }
        return f;
    }

    private RealmQuery<E> equal(String fieldName, Kind kind, Object value, boolean equal) {
        Field f = field(fieldName, kind);
        if (value == null && f.getType().isPrimitive()) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not nullable, so it cannot be compared with null");
        }
        return add(row -> {
            Object v = ModelInfo.read(row, fieldName);
            boolean same = v == null || value == null ? v == value : compareValues(v, value) == 0;
            return same == equal;
        });
    }

    /** Ordered comparisons (greater/less) never match a null field. */
    private RealmQuery<E> order(String fieldName, Kind kind, Object value, IntPredicate test) {
        field(fieldName, kind);
        if (value == null) {
            throw new IllegalArgumentException("Non-null value required for '" + fieldName + "'");
        }
        return add(row -> {
            Object v = ModelInfo.read(row, fieldName);
            return v != null && test.test(compareValues(v, value));
        });
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, Kind.STRING, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, Kind.NUMBER, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, Kind.NUMBER, value, true);
    }


    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, Kind.BOOLEAN, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return equal(fieldName, Kind.STRING, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return equal(fieldName, Kind.NUMBER, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return equal(fieldName, Kind.NUMBER, value, false);
    }


    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return equal(fieldName, Kind.BOOLEAN, value, false);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return order(fieldName, Kind.NUMBER, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return order(fieldName, Kind.NUMBER, value, c -> c > 0);
    }



    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return order(fieldName, Kind.NUMBER, value, c -> c >= 0);
    }


    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return order(fieldName, Kind.NUMBER, value, c -> c >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return order(fieldName, Kind.NUMBER, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return order(fieldName, Kind.NUMBER, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return order(fieldName, Kind.NUMBER, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return order(fieldName, Kind.NUMBER, value, c -> c <= 0);
    }

    /** Matches rows whose field equals one of the values; an empty (or null) array matches nothing. */
    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, Kind.STRING, values);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return in(fieldName, Kind.NUMBER, values);
    }

    private RealmQuery<E> in(String fieldName, Kind kind, Object[] values) {
        field(fieldName, kind);
        final Object[] copy = values == null ? new Object[0] : values.clone();
        return add(row -> {
            Object v = ModelInfo.read(row, fieldName);
            for (Object candidate : copy) {
                if (v == null ? candidate == null : candidate != null && compareValues(v, candidate) == 0) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Substring match; Case.INSENSITIVE compares lower-cased text. A null field never matches. */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        field(fieldName, Kind.STRING);
        if (value == null) {
            throw new IllegalArgumentException("Non-null value required for contains()");
        }
        final boolean insensitive = casing == Case.INSENSITIVE;
        final String needle = insensitive ? value.toLowerCase(Locale.ROOT) : value;
        return add(row -> {
            String v = (String) ModelInfo.read(row, fieldName);
            return v != null && (insensitive ? v.toLowerCase(Locale.ROOT) : v).contains(needle);
        });
    }

    /** Strings that are neither null nor "". */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        field(fieldName, Kind.STRING);
        return add(row -> {
            Object v = ModelInfo.read(row, fieldName);
            return v != null && !((String) v).isEmpty();
        });
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        info.resolve(fieldName);
        return add(row -> ModelInfo.read(row, fieldName) != null);
    }

    // ---------------------------------------------------------------- ordering steps

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        steps.add(sortStep(fieldNames, sortOrders));
        return this;
    }

    /** Keeps the first row (in the current order) for each value of the field. */
    public RealmQuery<E> distinct(String fieldName) {
        steps.add(distinctStep(fieldName));
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        steps.add(rows -> rows.size() <= limit ? rows : new ArrayList<>(rows.subList(0, (int) limit)));
        return this;
    }

    Step sortStep(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames == null || sortOrders == null || fieldNames.length == 0 || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        Comparator<Object> order = null;
        for (int i = 0; i < fieldNames.length; i++) {
            final String name = fieldNames[i];
            Field f = info.resolve(name);
            if (ModelInfo.isLink(f)) {
                throw new IllegalArgumentException("Cannot sort on a link field: " + name);
            }
            // Nulls come first in ascending order (and last in descending order).
            Comparator<Object> byField = (a, b) -> compareNullable(ModelInfo.read(a, name), ModelInfo.read(b, name));
            if (sortOrders[i] == Sort.DESCENDING) {
                byField = byField.reversed();
            }
            order = order == null ? byField : order.thenComparing(byField);
        }
        final Comparator<Object> comparator = order;
        return rows -> {
            List<Object> sorted = new ArrayList<>(rows);
            sorted.sort(comparator);
            return sorted;
        };
    }

    Step distinctStep(String fieldName) {
        Field f = info.resolve(fieldName);
        if (ModelInfo.isLink(f)) {
            throw new IllegalArgumentException("Distinct is not supported on a link field: " + fieldName);
        }
        return rows -> {
            Set<Object> seen = new HashSet<>();
            List<Object> kept = new ArrayList<>();
            for (Object row : rows) {
                Object v = ModelInfo.read(row, fieldName);
                if (seen.add(v instanceof Number ? (Object) ((Number) v).doubleValue() : v)) {
                    kept.add(row);
                }
            }
            return kept;
        };
    }

    // ---------------------------------------------------------------- running

    /** Runs the query against the current data. */
    List<E> evaluate() {
        Predicate<Object> condition = condition();
        synchronized (realm.store) {
            List<?> base = parent != null ? parent.rows() : realm.store.rows(clazz);
            List<Object> rows = new ArrayList<>();
            for (Object row : base) {
                if (condition.test(row)) {
                    rows.add(row);
                }
            }
            for (Step step : steps) {
                rows = step.apply(rows);
            }
            @SuppressWarnings("unchecked")
            List<E> result = (List<E>) rows;
            return Collections.unmodifiableList(result);
        }
    }

    /** Live results: they re-run this query after later changes. */
    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(realm, finished(), false);
    }

    /**
     * Like findAll (the rows are available at once), and additionally the change listeners added
     * to the results are called once, from the Looper, as when Realm finishes an async query.
     */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        RealmResults<E> results = new RealmResults<>(realm, finished(), true);
        Object looper = RealmStore.currentLooper();
        RealmStore.post(looper, () -> results.asyncQueryCompleted(looper));
        return results;
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        realm.checkOpen();
        return evaluate().size();
    }

    /** Largest value (Long for integer fields, Double otherwise), or null when no row has one. */
    public Number max(String fieldName) {
        field(fieldName, Kind.NUMBER);
        Number max = null;
        for (E row : evaluate()) {
            Number v = (Number) ModelInfo.read(row, fieldName);
            if (v != null && (max == null || compareValues(v, max) > 0)) {
                max = v;
            }
        }
        return max == null ? null : normalize(max);
    }

    /** Sum of the values (Long for integer fields, Double otherwise); 0 when there are no rows. */
    public Number sum(String fieldName) {
        Field f = field(fieldName, Kind.NUMBER);
        boolean integral = isIntegral(f.getType());
        long longSum = 0;
        double doubleSum = 0;
        for (E row : evaluate()) {
            Number v = (Number) ModelInfo.read(row, fieldName);
            if (v != null) {
                longSum += v.longValue();
                doubleSum += v.doubleValue();
            }
        }
        return integral ? (Number) longSum : (Number) doubleSum;
    }

    // ---------------------------------------------------------------- value comparison

    private static boolean isIntegral(Class<?> t) {
        return t == int.class || t == long.class || t == short.class || t == byte.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class;
    }

    private static Number normalize(Number n) {
        return isIntegral(n.getClass()) ? (Number) n.longValue() : (Number) n.doubleValue();
    }

    /** Orders two non-null values of the same kind: numbers numerically, strings as sortStrings, booleans false first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a.getClass()) && isIntegral(b.getClass())) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return Objects.equals(a, b) ? 0 : 1;
    }

    /** Sort order: nulls first; strings case-insensitively, then upper case before lower case. */
    static int compareNullable(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String && b instanceof String) {
            int c = String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        return compareValues(a, b);
    }
}
