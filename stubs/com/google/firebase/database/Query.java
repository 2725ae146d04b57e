// Stand-in for Firebase Realtime Database (not served by the registry): a local JSON tree kept in memory and saved in the app's files dir.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A location plus an optional ordering, range filter and limit; listeners attach here. */
public class Query {
    static final int ORDER_DEFAULT = 0;
    static final int ORDER_KEY = 1;
    static final int ORDER_CHILD = 2;
    static final int ORDER_VALUE = 3;

    final FirebaseDatabase database;
    final String[] path;

    int orderBy = ORDER_DEFAULT;
    boolean orderSet;
    String[] orderChild;
    Object startValue;
    String startKey;
    boolean hasStart;
    Object endValue;
    String endKey;
    boolean hasEnd;
    int limit;
    boolean limitFirst;

    Query(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is local.
    }

    // ---- listeners ----

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.store.addValueListener(this, requireListener(listener), false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.store.addValueListener(this, requireListener(listener), true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.store.addChildListener(this, requireListener(listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.store.removeListener(this, requireListener(listener));
    }

    public void removeEventListener(ChildEventListener listener) {
        database.store.removeListener(this, requireListener(listener));
    }

    /** Reads the current value once; the task completes on the main thread. */
    public Task<DataSnapshot> get() {
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                source.setResult(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.setException(error.toException());
            }
        });
        return source.getTask();
    }

    private static <T> T requireListener(T listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        return listener;
    }

    // ---- ordering, filters, limits ----

    public Query orderByKey() {
        return ordered(ORDER_KEY, null);
    }

    public Query orderByChild(String childPath) {
        if (childPath == null) {
            throw new NullPointerException("Key can't be null");
        }
        return ordered(ORDER_CHILD, parsePath(childPath, false));
    }

    public Query orderByValue() {
        return ordered(ORDER_VALUE, null);
    }

    public Query orderByPriority() {
        // Priorities are not stored here, so this keeps the default order by key, whereas Firebase
        // sorts children by their priority before their key.
        return ordered(ORDER_DEFAULT, null);
    }

    public Query startAt(String value) {
        return start(value, null);
    }

    public Query startAt(double value) {
        return start(value, null);
    }

    public Query startAt(boolean value) {
        return start(value, null);
    }

    public Query startAt(String value, String key) {
        return start(value, key);
    }

    public Query startAt(double value, String key) {
        return start(value, key);
    }

    public Query startAt(boolean value, String key) {
        return start(value, key);
    }

    public Query endAt(String value) {
        return end(value, null);
    }

    public Query endAt(double value) {
        return end(value, null);
    }

    public Query endAt(boolean value) {
        return end(value, null);
    }

    public Query endAt(String value, String key) {
        return end(value, key);
    }

    public Query endAt(double value, String key) {
        return end(value, key);
    }

    public Query endAt(boolean value, String key) {
        return end(value, key);
    }

    public Query equalTo(String value) {
        return start(value, null).end(value, null);
    }

    public Query equalTo(double value) {
        return start(value, null).end(value, null);
    }

    public Query equalTo(boolean value) {
        return start(value, null).end(value, null);
    }

    public Query equalTo(String value, String key) {
        return start(value, key).end(value, key);
    }

    public Query equalTo(double value, String key) {
        return start(value, key).end(value, key);
    }

    public Query equalTo(boolean value, String key) {
        return start(value, key).end(value, key);
    }

    public Query limitToFirst(int limit) {
        return limited(limit, true);
    }

    public Query limitToLast(int limit) {
        return limited(limit, false);
    }

    private Query copy() {
        Query q = new Query(database, path);
        q.orderBy = orderBy;
        q.orderSet = orderSet;
        q.orderChild = orderChild;
        q.startValue = startValue;
        q.startKey = startKey;
        q.hasStart = hasStart;
        q.endValue = endValue;
        q.endKey = endKey;
        q.hasEnd = hasEnd;
        q.limit = limit;
        q.limitFirst = limitFirst;
        return q;
    }

    private Query ordered(int order, String[] child) {
        if (orderSet) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        Query q = copy();
        q.orderBy = order;
        q.orderSet = true;
        q.orderChild = child;
        return q;
    }

    private Query start(Object value, String key) {
        if (hasStart) {
            throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        }
        Query q = copy();
        q.startValue = normalizeBound(value);
        q.startKey = key;
        q.hasStart = true;
        return q;
    }

    private Query end(Object value, String key) {
        if (hasEnd) {
            throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        }
        Query q = copy();
        q.endValue = normalizeBound(value);
        q.endKey = key;
        q.hasEnd = true;
        return q;
    }

    private Query limited(int n, boolean first) {
        if (n <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        if (limit > 0) {
            throw new IllegalArgumentException("Can't call limit multiple times");
        }
        Query q = copy();
        q.limit = n;
        q.limitFirst = first;
        return q;
    }

    private static Object normalizeBound(Object value) {
        return value instanceof Double ? ValueMapper.toNode(value) : value;
    }

    boolean isDefault() {
        return orderBy == ORDER_DEFAULT && !hasStart && !hasEnd && limit == 0;
    }

    // ---- evaluation against the tree ----

    /** The value a snapshot of this query shows for the node at its location. */
    Object view(Object node) {
        if (!(node instanceof Map) || isDefault()) {
            return node;
        }
        List<Map.Entry<String, Object>> children = children(node);
        if (children.isEmpty()) {
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            result.put(e.getKey(), e.getValue());
        }
        return result;
    }

    /** The children of the node at this query's location, in query order, filtered and limited. */
    @SuppressWarnings("unchecked")
    List<Map.Entry<String, Object>> children(Object node) {
        if (!(node instanceof Map)) {
            return Collections.emptyList();
        }
        List<Map.Entry<String, Object>> list = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (isDefault()) {
            return list;
        }
        if (orderBy == ORDER_CHILD || orderBy == ORDER_VALUE) {
            list.sort((a, b) -> {
                int c = compareValues(indexed(a.getValue()), indexed(b.getValue()));
                return c != 0 ? c : LocalStore.compareKeys(a.getKey(), b.getKey());
            });
        }
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : list) {
            if ((!hasStart || boundCompare(e, startValue, startKey, -1) >= 0)
                    && (!hasEnd || boundCompare(e, endValue, endKey, 1) <= 0)) {
                kept.add(e);
            }
        }
        if (limit > 0 && kept.size() > limit) {
            kept = limitFirst ? kept.subList(0, limit) : kept.subList(kept.size() - limit, kept.size());
        }
        return kept;
    }

    /** The value this query orders by, for one child. */
    Object indexed(Object child) {
        if (orderBy == ORDER_VALUE) {
            return child;
        }
        if (orderBy == ORDER_CHILD) {
            return LocalStore.childAt(child, orderChild, 0);
        }
        return null;
    }

    /** Compares a child with a bound; a missing bound key means before all keys (sign -1) or after them (1). */
    private int boundCompare(Map.Entry<String, Object> e, Object value, String key, int missingKeySign) {
        if (orderBy == ORDER_KEY) {
            // This check runs only when children are evaluated, at listener registration or on a
            // write, and the key argument is ignored in this branch. Firebase rejects a non-string
            // bound, or a second key argument, with orderByKey() as soon as startAt, endAt or
            // equalTo is called.
            if (!(value instanceof String)) {
                throw new IllegalArgumentException("You must use startAt(String value), endAt(String value) or "
                        + "equalTo(String value) in combination with orderByKey()");
            }
            return LocalStore.compareKeys(e.getKey(), (String) value);
        }
        int c = compareValues(indexed(e.getValue()), value);
        if (c != 0) {
            return c;
        }
        return key == null ? -missingKeySign : LocalStore.compareKeys(e.getKey(), key);
    }

    /** Firebase order: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }

    // ---- paths ----

    /** Splits a path on '/', dropping empty segments; '.info' is allowed only at the start if allowed. */
    static String[] parsePath(String pathString, boolean allowInfo) {
        List<String> segments = new ArrayList<>();
        for (String s : pathString.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        for (int i = 0; i < segments.size(); i++) {
            String s = segments.get(i);
            if (i == 0 && allowInfo && s.equals(".info")) {
                continue;
            }
            if (!validKey(s)) {
                throw new DatabaseException("Invalid Firebase Database path: " + pathString
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
        return segments.toArray(new String[0]);
    }

    static boolean validKey(String key) {
        if (key.isEmpty()) {
            return false;
        }
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 0x20 || c == 0x7f) {
                return false;
            }
        }
        return true;
    }

    static String[] concat(String[] a, String[] b) {
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static String pathString(String[] path) {
        return path.length == 0 ? "/" : "/" + String.join("/", path);
    }
}
