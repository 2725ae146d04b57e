package app.animation;

import android.text.TextUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import app.dashboard.ExportFragment;
import dates.DateFormats;
import diary.DiaryDayFragment;

/**
 * Child-event mode of two reads keyed by day; kind selects the owner:
 * <ul>
 * <li>1: a DiaryDayFragment's target index (trgt-i, the latest entry on or before the day): the
 * entry's key names the target record, which is then subscribed (as SnapshotListener kind 0);</li>
 * <li>4: an ExportFragment's profile step: the first non-empty key is the export date (as
 * DataListener kind 1); the step's timeout goes on to the friends.</li>
 * </ul>
 */
public final class FriendsHandler implements ChildEventListener {
    public final Object owner;
    public final int kind;

    public FriendsHandler(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        // Added and changed children are handled alike. Removed and moved children change nothing.
        handle(snapshot);
    }

    @Override
    public final void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        handle(snapshot);
    }

    @Override
    public final void onChildRemoved(DataSnapshot snapshot) {
    }

    @Override
    public final void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        switch (kind) {
            case 1:
                // A failed target index read leaves the diary day as it is.
                return;
            case 4:
                // A failed profile read ends the export with an error instead of leaving it
                // waiting.
                ExportFragment.showExportError((ExportFragment) owner);
                return;
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }

    private void handle(DataSnapshot snapshot) {
        switch (kind) {
            case 1: {
                DiaryDayFragment fragment = (DiaryDayFragment) owner;
                // Every child heard replaces partnerKey and subscribes again, so the last key
                // heard decides the target record.
                fragment.partnerKey = snapshot.getKey();
                DiaryDayFragment.subscribePartnerTargets(fragment);
                return;
            }
            case 4: {
                ExportFragment fragment = (ExportFragment) owner;
                // Only the first non-empty key is kept. Later children never move the export date,
                // and an empty key is skipped rather than parsed.
                if (fragment.exportDate == null && !TextUtils.isEmpty(snapshot.getKey())) {
                    fragment.exportDate = DateFormats.parse(snapshot.getKey());
                }
                return;
            }
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
