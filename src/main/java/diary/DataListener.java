/*
 * Routes Realtime Database value callbacks by kind to three owners. Kind 0 loads a
 * DiaryDayFragment's daily target, kind 1 finds an ExportFragment's export date, and any other
 * kind fills a ProgressLoader's value map. Each path ends by handing control to its owner's next
 * step: showing the page, loading friends, or finishing the load. Errors are dropped for kind 0,
 * shown by the export screen for kind 1, and passed to the achievement activity otherwise.
 */
package diary;

import android.text.TextUtils;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.ui.achievements.AchievementCheckerActivity;

import achievements.ProgressLoader;
import dates.DateFormats;
import parsers.DailyRecordReader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;

import app.dashboard.ExportFragment;

public final class DataListener implements ValueEventListener {
    // Selects which callback body runs.
    public final int kind;
    public final Object target;

    public DataListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void discard(DatabaseError error) {}

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        switch (this.kind) {
            case 0: {
                DailyRecord record = DailyRecordReader.parse(snapshot);
                // A snapshot that parses to null leaves the stored target and the page unchanged.
                if (record != null) {
                    DiaryDayFragment day = (DiaryDayFragment) this.target;
                    day.dailyTarget = record;
                    // The first record shows the data page once. Later records refresh the visible
                    // page instead, and do nothing if no page fragment exists.
                    if (!day.targetLoaded) {
                        day.targetLoaded = true;
                        day.showDataPage();
                        return;
                    }
                    DiaryView view = day.getCurrentPageFragment();
                    if (view != null) {
                        view.onDaySelected();
                    }
                }
                return;
            }
            case 1: {
                Iterator<DataSnapshot> resultSet = snapshot.getChildren().iterator();
                ExportFragment fragment;
                // The target is recast on every pass, so the fragment is set both when the loop
                // breaks and when it runs out of children.
                while (true) {
                    Iterator iterator = resultSet;
                    boolean hasNext = iterator.hasNext();
                    fragment = (ExportFragment) this.target;
                    if (!hasNext) {
                        break;
                    }
                    // Example: children keyed "" then "k" skip the first and parse "k"; later
                    // children are not read.
                    DataSnapshot entry = (DataSnapshot) iterator.next();
                    DatabaseReference ref = entry.getRef();
                    // The first non-empty key is taken as the date.
                    if (!TextUtils.isEmpty(ref.getKey())) {
                        fragment.exportDate = DateFormats.parse(ref.getKey());
                        break;
                    }
                }
                // Friends load even when no child has a key, and exportDate then keeps its earlier
                // value.
                ExportFragment.loadFriends(fragment);
                return;
            }
            default: {
                Iterator<DataSnapshot> resultSet = snapshot.getChildren().iterator();
                ProgressLoader progress;
                // The loop reads every child before it signals completion, so an empty snapshot
                // still completes with no new entries.
                while (true) {
                    Iterator iterator = resultSet;
                    boolean hasNext = iterator.hasNext();
                    progress = (ProgressLoader) this.target;
                    if (!hasNext) {
                        break;
                    }
                    DataSnapshot entry = (DataSnapshot) iterator.next();
                    DatabaseReference ref = entry.getRef();
                    DataSnapshot codec = entry;
                    // A child whose value does not convert to Long stores whatever getValue returns
                    // for it. Duplicate keys overwrite.
                    progress.values.put(ref.getKey(), (Long) codec.getValue(Long.class));
                }
                // Called only after the whole map is written, so the loader reads all counters at
                // once.
                ProgressLoader.onValuesLoaded(progress);
                return;
            }
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        switch (this.kind) {
            // Kind 0 drops the error, and the target stays unloaded.
            case 0:
                return;
            case 1:
                ExportFragment.showExportError((ExportFragment) this.target);
                return;
            default:
                ProgressLoader progress = (ProgressLoader) this.target;
                progress.cancel();
                AchievementCheckerActivity activity = progress.activity;
                if (activity != null) {
                    activity.showError(error.toException());
                    // The activity is cleared so a second failed read on this loader shows no
                    // second error.
                    progress.activity = null;
                    return;
                }
                return;
        }
    }
}
