// Stand-in for Firebase Realtime Database (not served by the registry): a local JSON tree kept in memory and saved in the app's files dir.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The whole database: an immutable-by-convention tree of TreeMaps (children in key order) with
 * String/Long/Double/Boolean leaves. A write copies the maps along its path, so untouched subtrees
 * keep their identity, and snapshots can share nodes safely.
 */
final class LocalStore {
    private static final String TAG = "LocalRtdb";
    private static final Pattern INT_KEY = Pattern.compile("-?(0|[1-9][0-9]{0,9})");
    static final Comparator<String> KEY_ORDER = LocalStore::compareKeys;

    private static final Object INFO;

    static {
        // These are fixed values. The stub always reports itself connected with no clock offset,
        // whereas Firebase changes .info/connected as the connection drops and returns, and takes
        // serverTimeOffset from the server's clock.
        TreeMap<String, Object> info = newMap();
        info.put("connected", Boolean.TRUE);
        info.put("serverTimeOffset", 0L);
        INFO = info;
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener,
                boolean once) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }

        Object listener() {
            return valueListener != null ? valueListener : childListener;
        }
    }

    private final File file;
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    LocalStore(File file) {
        this.file = file;
        this.root = load();
    }

    // ---- keys and nodes ----

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    /** Keys that are 32-bit integers come first, in numeric order; then the rest, lexicographically. */
    static int compareKeys(String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            int c = Integer.compare(ia, ib);
            return c != 0 ? c : Integer.compare(a.length(), b.length());
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    static Integer intKey(String key) {
        if (key.equals("-0") || !INT_KEY.matcher(key).matches()) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    @SuppressWarnings("unchecked")
    static Object childAt(Object node, String[] path, int from) {
        for (int i = from; i < path.length && node != null; i++) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(path[i]) : null;
        }
        return node;
    }

    private static Object nodeAt(Object root, String[] path) {
        if (path.length > 0 && path[0].equals(".info")) {
            return childAt(INFO, path, 1);
        }
        return childAt(root, path, 0);
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, String[] path, int i, Object value) {
        if (i == path.length) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((TreeMap<String, Object>) node) : newMap();
        Object child = setAt(map.get(path[i]), path, i + 1, value);
        if (child == null) {
            map.remove(path[i]);
        } else {
            map.put(path[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- reads and listeners ----

    synchronized Object read(String[] path) {
        return nodeAt(root, path);
    }

    /**
     * Nothing in this store ever calls onCancelled, so a listener never sees a read refused, as it
     * can under Firebase security rules.
     */
    synchronized void addValueListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, null, once);
        registrations.add(r);
        DataSnapshot snapshot = new DataSnapshot(query.getRef(), query.view(nodeAt(root, query.path)));
        post(() -> {
            if (r.active) {
                if (once) {
                    unregister(r);
                }
                listener.onDataChange(snapshot);
            }
        });
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration r = new Registration(query, null, listener, false);
        registrations.add(r);
        DatabaseReference ref = query.getRef();
        List<Runnable> calls = new ArrayList<>();
        String previous = null;
        for (Map.Entry<String, Object> e : query.children(nodeAt(root, query.path))) {
            DataSnapshot child = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            String prev = previous;
            calls.add(() -> listener.onChildAdded(child, prev));
            previous = e.getKey();
        }
        postCalls(r, calls);
    }

    /** Removes the listener's registrations at the query's location (any ordering or filter). */
    synchronized void removeListener(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener() == listener && Arrays.equals(r.query.path, query.path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private synchronized void unregister(Registration r) {
        r.active = false;
        registrations.remove(r);
    }

    private static void postCalls(Registration r, List<Runnable> calls) {
        if (calls.isEmpty()) {
            return;
        }
        post(() -> {
            for (Runnable call : calls) {
                if (!r.active) {
                    return;
                }
                call.run();
            }
        });
    }

    // ---- writes ----

    /** Applies the writes (already converted to nodes), saves, then posts events and {@code done}. */
    synchronized void write(List<String[]> paths, List<Object> nodes, Runnable done) {
        Object oldRoot = root;
        Object newRoot = root;
        for (int i = 0; i < paths.size(); i++) {
            newRoot = setAt(newRoot, paths.get(i), 0, nodes.get(i));
        }
        root = newRoot;
        save();
        for (Registration r : new ArrayList<>(registrations)) {
            if (!r.once) {
                postChanges(r, nodeAt(oldRoot, r.query.path), nodeAt(newRoot, r.query.path));
            }
        }
        post(done);
    }

    private void postChanges(Registration r, Object before, Object after) {
        if (before == after) {
            return;
        }
        Query query = r.query;
        DatabaseReference ref = query.getRef();
        if (r.valueListener != null) {
            Object view = query.view(after);
            if (!Objects.equals(query.view(before), view)) {
                DataSnapshot snapshot = new DataSnapshot(ref, view);
                postCalls(r, List.of(() -> r.valueListener.onDataChange(snapshot)));
            }
            return;
        }
        ChildEventListener listener = r.childListener;
        Map<String, Object> old = new HashMap<>();
        for (Map.Entry<String, Object> e : query.children(before)) {
            old.put(e.getKey(), e.getValue());
        }
        List<Map.Entry<String, Object>> now = query.children(after);
        Map<String, String> previousKeys = new HashMap<>();
        Map<String, Object> current = new HashMap<>();
        String previous = null;
        for (Map.Entry<String, Object> e : now) {
            previousKeys.put(e.getKey(), previous);
            current.put(e.getKey(), e.getValue());
            previous = e.getKey();
        }
        List<Runnable> removed = new ArrayList<>();
        List<Runnable> added = new ArrayList<>();
        List<Runnable> moved = new ArrayList<>();
        List<Runnable> changed = new ArrayList<>();
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!current.containsKey(e.getKey())) {
                DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                removed.add(() -> listener.onChildRemoved(snapshot));
            }
        }
        for (Map.Entry<String, Object> e : now) {
            String key = e.getKey();
            DataSnapshot snapshot = new DataSnapshot(ref.child(key), e.getValue());
            String prev = previousKeys.get(key);
            if (!old.containsKey(key)) {
                added.add(() -> listener.onChildAdded(snapshot, prev));
            } else if (!Objects.equals(old.get(key), e.getValue())) {
                if (Query.compareValues(query.indexed(old.get(key)), query.indexed(e.getValue())) != 0) {
                    moved.add(() -> listener.onChildMoved(snapshot, prev));
                }
                changed.add(() -> listener.onChildChanged(snapshot, prev));
            }
        }
        List<Runnable> calls = new ArrayList<>(removed);
        calls.addAll(added);
        calls.addAll(moved);
        calls.addAll(changed);
        postCalls(r, calls);
    }

    // ---- the file ----

    private Object load() {
        if (file == null || !file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return fromJson(new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException | RuntimeException e) {
            Log.w(TAG, "Could not read " + file + "; starting empty", e);
            return null;
        }
    }

    private void save() {
        if (file == null) {
            return;
        }
        File tmp = new File(file.getPath() + ".tmp");
        try {
            String json = root == null ? "{}" : toJson(root).toString();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed");
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Could not save " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object toJson(Object node) throws JSONException {
        if (!(node instanceof Map)) {
            return node;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            json.put(e.getKey(), toJson(e.getValue()));
        }
        return json;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (!(json instanceof JSONObject)) {
            return json == JSONObject.NULL ? null : ValueMapper.toNode(json);
        }
        JSONObject object = (JSONObject) json;
        TreeMap<String, Object> map = newMap();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object child = fromJson(object.get(key));
            if (child != null) {
                map.put(key, child);
            }
        }
        return map.isEmpty() ? null : map;
    }
}
