package stats;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import app.dashboard.ExportFragment;
import diary.DiaryDayFragment;
import footer.FooterClickListener;

/**
 * One read of a node; kind selects the owner:
 * <ul>
 * <li>1: the drinks of a DiaryDayFragment's day (drnk/&lt;day&gt;): all of them are in the map,
 * so the drinks count as loaded and the day goes on to its target;</li>
 * <li>2: an ExportFragment's statistics range: the entries by key, then the profile step.</li>
 * </ul>
 */
public final class StatsListener implements ValueEventListener {
    /**
     * Cast by kind in both callbacks, so owner must be the type that kind names.
     */
    public final Object owner;
    public final int kind;

    public StatsListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        switch (kind) {
            case 1: {
                DiaryDayFragment fragment = (DiaryDayFragment) owner;
                // The child listener on the same node has normally delivered every drink before
                // this read; the read's children are put in as well, so none can be missing.
                if (fragment.drinkLogs != null) {
                    for (DataSnapshot child : snapshot.getChildren()) {
                        WaterIntake drink = FooterClickListener.readDrink(child);
                        if (drink != null) {
                            fragment.drinkLogs.put(drink.getId(), drink);
                        }
                    }
                    // Recomputed from the whole map: drinks are keyed by id, so one delivered by
                    // both listeners replaces itself and is counted once.
                    fragment.drinkLogsTotal = FooterClickListener.totalOf(fragment.drinkLogs);
                }
                // Called even when drinkLogs is null, so the day always goes on after this read.
                DiaryDayFragment.onDrinkLogsLoaded(fragment);
                return;
            }
            case 2: {
                ExportFragment fragment = (ExportFragment) owner;
                for (DataSnapshot child : snapshot.getChildren()) {
                    // Children with an empty key are skipped; a repeated key replaces the earlier
                    // entry.
                    if (fragment.entriesByKey != null && !TextUtils.isEmpty(child.getKey())) {
                        fragment.entriesByKey.put(child.getKey(), child);
                    }
                }
                // Also without entries, so the export goes on.
                ExportFragment.loadProfile(fragment);
                return;
            }
            default:
                // Any other kind is a construction error and fails loudly.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        switch (kind) {
            case 1:
                // The day goes on with the drinks it has, as after the child-mode timeout.
                DiaryDayFragment.onDrinkLogsLoaded((DiaryDayFragment) owner);
                return;
            case 2:
                ExportFragment.showExportError((ExportFragment) owner);
                return;
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
