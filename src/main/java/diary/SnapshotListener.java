/*
 * Handles Realtime Database value reads for two fragments. Kind 0 takes the first child's key as a
 * DiaryDayFragment's partner key and goes on to the partner targets. Any other kind copies every
 * child into a StatisticFragment's snapshot map and then builds the statistics.
 */
package diary;

import androidx.fragment.app.Fragment;

import app.dashboard.StatisticFragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import kotlin.collections.CollectionsKt;

import java.util.Iterator;

public final class SnapshotListener implements ValueEventListener {
    // Selects which callback body runs.
    public final int kind;
    public final Fragment fragment;

    public SnapshotListener(Fragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    private final void discard(DatabaseError error) {}

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        switch (this.kind) {
            case 0: {
                // Only the first child matters. With no children the partner key becomes null, and
                // the partner targets are still subscribed with that null.
                DataSnapshot result = (DataSnapshot) CollectionsKt.firstOrNull(snapshot.getChildren());
                String partnerKey = result != null ? result.getKey() : null;
                DiaryDayFragment day = (DiaryDayFragment) this.fragment;
                day.partnerKey = partnerKey;
                DiaryDayFragment.subscribePartnerTargets(day);
                return;
            }
            default: {
                Iterator<DataSnapshot> resultSet = snapshot.getChildren().iterator();
                StatisticFragment fragment;
                // The cast is repeated each pass, so the fragment is set when the loop ends,
                // including on an empty snapshot.
                while (true) {
                    Iterator iterator = resultSet;
                    boolean hasNext = iterator.hasNext();
                    fragment = (StatisticFragment) this.fragment;
                    if (!hasNext) {
                        break;
                    }
                    DataSnapshot entry = (DataSnapshot) iterator.next();
                    DatabaseReference ref = entry.getRef();
                    DataSnapshot snap = entry;
                    // Entries are keyed by child key and added to what the map already holds, so a
                    // repeated key replaces the stored snapshot.
                    fragment.mSnapshot.put(ref.getKey(), snap);
                }
                // This runs after every child is copied, even when there were none.
                StatisticFragment.loadStatistics(fragment);
                return;
            }
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        // Both kinds ignore errors, so a failed read never triggers loadStatistics.
        switch (this.kind) {
            case 0:
                return;
            // The cast is a type check only, and no state changes.
            default:
                ((StatisticFragment) this.fragment).getClass();
                return;
        }
    }
}
