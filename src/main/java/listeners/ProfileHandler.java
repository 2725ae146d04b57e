package listeners;

import android.text.TextUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import app.dashboard.ExportFragment;

/**
 * Child events of a read keyed by day; kind selects the owner:
 * <ul>
 * <li>2: an {@link ExportFragment}'s day targets of the export range (trgt-i): kept by day key;
 * the stage's timeout (ProfileStartTask) goes on to the next load.</li>
 * </ul>
 */
public final class ProfileHandler implements ChildEventListener {
    public final Object owner;
    public final int kind;

    public ProfileHandler(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        // Added and changed entries both replace the snapshot held under their day key.
        put(snapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        put(snapshot);
    }

    @Override
    public void onChildRemoved(DataSnapshot snapshot) {
        ExportFragment fragment = export();
        // A null map means the fragment is not collecting, and the event is dropped.
        if (fragment.friendEntriesByKey != null) {
            fragment.friendEntriesByKey.remove(snapshot.getKey());
        }
    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // After onCancelled the listener receives no more events, so the export cannot finish and
        // shows its error.
        ExportFragment.showExportError(export());
    }

    private void put(DataSnapshot snapshot) {
        ExportFragment fragment = export();
        // Entries with an empty key are not stored.
        if (fragment.friendEntriesByKey != null && !TextUtils.isEmpty(snapshot.getKey())) {
            fragment.friendEntriesByKey.put(snapshot.getKey(), snapshot);
        }
    }

    private ExportFragment export() {
        // The kind is checked before the cast, so a wrong kind fails with its number instead of a
        // ClassCastException.
        if (kind != 2) {
            throw new IllegalStateException("unknown kind " + kind);
        }
        return (ExportFragment) owner;
    }
}
