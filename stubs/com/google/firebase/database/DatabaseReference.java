// Stand-in for Firebase Realtime Database (not served by the registry): a local JSON tree kept in memory and saved in the app's files dir.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A location in the database: read it like a Query, write to it, or get child locations. */
public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime = -1;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path);
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        String[] full = Query.concat(path, Query.parsePath(pathString, path.length == 0));
        return new DatabaseReference(database, full);
    }

    /** A new child whose 20-character key sorts after all keys pushed before it. */
    public DatabaseReference push() {
        return new DatabaseReference(database, Query.concat(path, new String[] {nextPushId()}));
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public DatabaseReference getParent() {
        return path.length == 0 ? null : new DatabaseReference(database, Arrays.copyOf(path, path.length - 1));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(database, new String[0]);
    }

    // ---- writes ----

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonList(path), Collections.singletonList(value), null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(Collections.singletonList(path), Collections.singletonList(value), listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    /** Multi-path update: each key is a path relative to this location; a null value deletes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return update(update, null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        update(update, listener);
    }

    private Task<Void> update(Map<String, Object> update, CompletionListener listener) {
        if (update == null) {
            throw new NullPointerException("Can't pass null for argument 'update' in updateChildren()");
        }
        List<String[]> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            String[] full = Query.concat(path, Query.parsePath(e.getKey(), false));
            for (String[] other : paths) {
                if (isPrefix(other, full) || isPrefix(full, other)) {
                    throw new DatabaseException("Path '" + Query.pathString(other) + "' and '"
                            + Query.pathString(full) + "' overlap in an update");
                }
            }
            paths.add(full);
            values.add(e.getValue());
        }
        return write(paths, values, listener);
    }

    private static boolean isPrefix(String[] prefix, String[] path) {
        return prefix.length <= path.length && Arrays.equals(prefix, Arrays.copyOf(path, prefix.length));
    }

    private Task<Void> write(List<String[]> paths, List<Object> values, CompletionListener listener) {
        List<Object> nodes = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String[] p = paths.get(i);
            if (p.length > 0 && p[0].equals(".info")) {
                throw new DatabaseException("Invalid write location: " + Query.pathString(p));
            }
            nodes.add(ValueMapper.toNode(values.get(i)));
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Completion here only means the in-memory tree and the local file were updated. The
        // listener always gets a null error and the task never fails. Firebase, by contrast,
        // completes a write once the server acknowledges it, and can report errors such as a
        // denied permission.
        database.store.write(paths, nodes, () -> {
            if (listener != null) {
                listener.onComplete(null, this);
            }
            source.setResult(null);
        });
        return source.getTask();
    }

    // ---- push ids ----

    private static synchronized String nextPushId() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(id);
    }

    // ---- identity ----

    /** The path of this location, e.g. "/users/abc" ("/" for the root). */
    @Override
    public String toString() {
        // Firebase returns the full database URL of the location here; this stub returns only the
        // path.
        return Query.pathString(path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).database == database
                && Arrays.equals(((DatabaseReference) other).path, path);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(path);
    }
}
