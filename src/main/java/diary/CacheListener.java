/*
 * Routes Realtime Database value callbacks by kind: kind 0 feeds a day's drink log into a
 * DiaryDayFragment, and any other kind feeds one counter into a ProgressLoader. The target is cast
 * to the type its kind expects, so a mismatched kind and target fails with a ClassCastException.
 */
package diary;

import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.valrato.water.alarm.ui.achievements.AchievementCheckerActivity;

import achievements.ProgressLoader;
import parsers.DrinkLogReader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import kotlin.collections.CollectionsKt;

import java.util.Timer;

public final class CacheListener implements ValueEventListener {
    // Selects which callback body runs.
    public final int kind;
    public final Object target;

    public CacheListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void discard(DatabaseError error) {}

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        switch (this.kind) {
            case 0: {
                DrinkLog drinkLog = DrinkLogReader.parse(snapshot);
                DiaryDayFragment day = (DiaryDayFragment) this.target;
                day.weight = drinkLog;
                // The first delivery ends the initial weight load and starts the lifestyle read,
                // so the read order is weight, then lifestyle.
                if (!day.weightLoaded) {
                    // Stopping the timeout first keeps its fallback from marking the weight loaded
                    // a second time.
                    Timer timer = day.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    day.weightLoaded = true;
                    day.subscribeLifestyle();
                    return;
                }
                // Later deliveries have already stored the new log above and only call
                // getCurrentPageFragment.
                day.getCurrentPageFragment();
                return;
            }
            default: {
                ProgressLoader progress = (ProgressLoader) this.target;
                // startUpdate and finishUpdate bracket the map write, so the loader sees one
                // complete change.
                progress.startUpdate();
                // Only the first child is read. An empty snapshot writes nothing but still reaches
                // finishUpdate.
                DataSnapshot result = (DataSnapshot) CollectionsKt.firstOrNull(snapshot.getChildren());
                // A first child whose value is missing or not a Long is skipped, not stored.
                if (result != null && (Long) result.getValue(Long.class) != null) {
                    progress.values.put(result.getKey(), result.getValue(Long.class));
                }
                progress.finishUpdate();
                return;
            }
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        // Kind 0 drops read errors, so the weight stays unloaded until another delivery or the
        // timeout.
        switch (this.kind) {
            case 0: {
                return;
            }
            default: {
                ProgressLoader progress = (ProgressLoader) this.target;
                progress.cancel();
                AchievementCheckerActivity activity = progress.activity;
                if (activity != null) {
                    activity.showError(error.toException());
                    // Clearing the activity after the first error means a later cancellation on
                    // the same loader shows nothing.
                    progress.activity = null;
                    return;
                }
                return;
            }
        }
    }
}
