// Stand-in for Firebase Realtime Database (not served by the registry): a local JSON tree kept in memory and saved in the app's files dir.
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An immutable copy of the data at a location (or a query's result) at one moment. */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    /** String, Long, Double, Boolean, Map&lt;String, Object&gt; or List&lt;Object&gt;, or null. */
    public Object getValue() {
        return ValueMapper.toPlain(node);
    }

    /**
     * The flag is ignored here; in Firebase, true also returns the priority data.
     */
    public Object getValue(boolean useExportFormat) {
        return getValue();
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.convert(node, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        Type superclass = typeIndicator.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)
                || ((ParameterizedType) superclass).getRawType() != GenericTypeIndicator.class) {
            throw new DatabaseException("Not a direct subclass of GenericTypeIndicator: " + superclass);
        }
        return ValueMapper.convert(node, ((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        String[] relative = Query.parsePath(path, false);
        return new DataSnapshot(childRef, LocalStore.childAt(node, relative, 0));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return node instanceof Map && !((Map<?, ?>) node).isEmpty();
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    /** Children in key order, or in query order for a query's snapshot. */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public Object getPriority() {
        // Always null here, since priorities are not stored; Firebase returns the priority set on
        // the node.
        return null;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
