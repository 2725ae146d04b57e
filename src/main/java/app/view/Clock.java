package app.view;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import app.dashboard.ExportFragment;

/**
 * Child-event mode of an export's target in force at the start of its range (trgt-i, the newest
 * entry on or before that day): its value is the starting target; the stage's timeout
 * (SyncStartTask) starts the export.
 */
public final class Clock implements ChildEventListener {
    public final ExportFragment fragment;

    public Clock(ExportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        // Added and changed both overwrite sessionCount, so the last value delivered wins.
        put(snapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        put(snapshot);
    }

    /**
     * A removed entry keeps the value already taken.
     */
    @Override
    public void onChildRemoved(DataSnapshot snapshot) {
    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public void onCancelled(DatabaseError error) {
        // A failed read ends in the export error; sessionCount keeps whatever it held.
        ExportFragment.showExportError(fragment);
    }

    private void put(DataSnapshot snapshot) {
        // A missing value gives null and leaves the earlier count.
        Long value = snapshot.getValue(Long.class);
        if (value != null) {
            fragment.sessionCount = value;
        }
    }
}
