/*
 * Moves the user's cloud data from the legacy nodes to a new compact layout, then opens the main
 * screen. startOptimization wipes local caches, preferences, flags, alarms, notifications and
 * achievements, then reads the user node once. PerfOptiTask turns that snapshot, off the main
 * thread, into one map of path-to-value updates that both writes the new keys and nulls the old
 * roots. Along the way it reports a total and then one step per unit of work to drive the progress
 * bar. uploadUpdates applies the map, and the active, stopped and updateSucceeded flags decide
 * whether late callbacks act, when navigation happens and whether pending writes are purged on
 * destroy. Any failure brings back the start button, which reruns the whole sequence.
 */
package com.valrato.water.alarm.v4migration;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.DatabaseRefs;
import com.valrato.water.alarm.data.store.AchievementStore;
import com.valrato.water.alarm.share.log.Logger;
import com.valrato.water.alarm.share.model.current.CupEntry;
import com.valrato.water.alarm.share.model.current.DailyTarget;
import com.valrato.water.alarm.share.model.current.Drink;
import com.valrato.water.alarm.share.model.current.SettingsEntry;
import com.valrato.water.alarm.share.model.current.WaterRecord;
import com.valrato.water.alarm.share.model.current.WeightEntry;
import com.valrato.water.alarm.share.model.legacy.CupSizeRecord;
import com.valrato.water.alarm.share.model.legacy.DailyTargetRecord;
import com.valrato.water.alarm.share.model.legacy.DrinkLogRecord;
import com.valrato.water.alarm.share.model.legacy.SettingsRecord;
import com.valrato.water.alarm.share.model.legacy.WeatherRecord;
import com.valrato.water.alarm.share.model.legacy.WeightRecord;
import app.ui.BaseActivity;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.util.AppStateUtils;
import com.valrato.water.alarm.util.ErrorReporter;
import com.valrato.water.alarm.util.IntentUtils;
import com.valrato.water.alarm.util.LogUtils;
import com.valrato.water.alarm.util.NetworkUtils;
import com.valrato.water.alarm.util.SnackbarUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class V4BetaPerfOptiActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = LogUtils.makeLogTag(V4BetaPerfOptiActivity.class);

    private ViewGroup rootView;
    private TextView progressText;
    private ProgressBar progressBar;
    private Button startButton;

    /**
     * True while a run may still act. It is set by startOptimization and cleared only in
     * onDestroy, so callbacks that outlive the activity return early.
     */
    private boolean active = false;
    private PerfOptiTask optiTask = null;
    /**
     * True between onStop and onStart; a successful upload that finishes in that window leaves
     * navigation to onStart.
     */
    private boolean stopped = false;
    /**
     * True only after updateChildren completed without error; while it is false, onDestroy purges
     * pending writes.
     */
    private boolean updateSucceeded = false;
    /**
     * Last error snackbar, kept so showProgress can dismiss it when a retry starts.
     */
    private Snackbar snackbar;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, V4BetaPerfOptiActivity.class);
        // CLEAR_TOP reuses an existing instance of this screen in the task and closes the
        // activities above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optimize_activity);

        rootView = findViewById(R.id.root);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress_bar);
        startButton = findViewById(R.id.button_start);
        startButton.setOnClickListener(this);

        // Starts at once; the start button is only shown again after a failure.
        startOptimization();
    }

    @Override
    protected void onDestroy() {
        if (optiTask != null) {
            // cancel(true) makes shouldStop true so buildUpdates returns early, and AsyncTask then
            // skips onPostExecute, so no result reaches the listener.
            optiTask.cancel(true);
        }
        // Without a confirmed upload, purgeOutstandingWrites drops the unacknowledged migration
        // update so it isn't left queued after the screen is gone.
        if (!updateSucceeded) {
            DatabaseRefs.database().purgeOutstandingWrites();
        }
        active = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries whenever no run is active, for example when onCreate found the device offline.
        // Failures leave active true, so after a failure only the start button restarts.
        if (!active) {
            startOptimization();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Completes a navigation held back by uploadUpdates while the activity was stopped;
        // stopped is reset afterwards in every case.
        if (stopped && updateSucceeded) {
            goToMainOrError();
        }
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onBackPressed() {
        // not allowed to go back
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_start) {
            startOptimization();
        }
    }

    private void startOptimization() {
        // Offline returns before anything is cleared and leaves active unchanged.
        if (!NetworkUtils.isOnline(this)) {
            showError(getString(R.string.intro_offline));
            return;
        }

        // Indeterminate until the task reports its total step count.
        progressBar.setProgress(0);
        progressBar.setIndeterminate(true);

        showProgress();

        // Runs again on each retry, before the server read, so local state is reset even when the
        // read later fails.
        AppStateUtils.clearCache(this);
        AppStateUtils.clearPreferences(this);
        AppStateUtils.clearFlags(this);

        IntentUtils.cancelAlarms(this);
        IntentUtils.cancelNotifications(this);

        AchievementStore.reset(null);

        active = true;
        // Reset so a success from an earlier run can't trigger navigation in onStart.
        updateSucceeded = false;

        // One-shot read of the whole user node; that snapshot is the only input to the conversion.
        DatabaseRefs.userDataRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The read can complete after onDestroy; in that case no task is started.
                if (!active) {
                    return;
                }
                optiTask = new PerfOptiTask(new PerfOptiListener() {
                    @Override
                    public void onTotal(int count) {
                        setProgressMax(count);
                    }

                    @Override
                    public void onStep() {
                        incrementProgress();
                    }

                    @Override
                    public void onResult(Map<String, Object> updates) {
                        uploadUpdates(updates);
                    }

                    @Override
                    public void onFailed() {
                        updateSucceeded = false;
                        // Failures are shown even while the activity is stopped, since onStart
                        // only revisits success, so the user sees the start button when coming
                        // back.
                        showError(null);
                    }
                });
                // buildUpdates runs on a background thread, while AsyncTask delivers the listener
                // callbacks above on the main thread.
                optiTask.execute(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.error(logTag, "failed", databaseError.toException());
                ErrorReporter.logException(databaseError.toException());
                // Errors that arrive after destroy are logged and reported but not shown.
                if (active) {
                    showError(null);
                }
            }
        });
    }

    private void uploadUpdates(final Map<String, Object> updates) {
        if (!active) {
            return;
        }

        // Back to indeterminate, because the upload reports no progress.
        progressBar.setIndeterminate(true);

        // Offline here drops the computed map, so a retry rebuilds it from a fresh read.
        if (!NetworkUtils.isOnline(this)) {
            showError(getString(R.string.intro_offline));
            return;
        }

        // One updateChildren call carries both the new keys and the null values that delete the
        // legacy roots, so Firebase applies them together.
        DatabaseRefs.userDataRef().updateChildren(updates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference databaseReference) {
                // A completion after destroy is ignored.
                if (!active) {
                    return;
                }
                if (error != null) {
                    Logger.error(logTag, "failed", error.toException());
                    ErrorReporter.logException(error.toException());
                    updateSucceeded = false;
                    showError(null);
                } else {
                    updateSucceeded = true;
                    // While stopped, onStart performs the navigation instead.
                    if (!stopped) {
                        goToMainOrError();
                    }
                }
            }
        });
    }

    private void goToMainOrError() {
        if (updateSucceeded) {
            goToMain();
        } else {
            showError(null);
        }
    }

    private void goToMain() {
        // finish removes this screen, so back from the main screen can't return to the migration.
        Intent intent = MainActivity.newIntent(getApplicationContext(), 130);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void setProgressMax(int total) {
        // Sets the range to 0..total and makes the bar determinate; total equals the number of
        // pulses the task will send.
        progressBar.setMax(total);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);
    }

    private void incrementProgress() {
        // One tick per pulse; the last pulse brings the bar to the maximum set by setProgressMax.
        progressBar.setProgress(progressBar.getProgress() + 1);
        progressBar.setIndeterminate(false);
    }

    private void showError(String error) {
        // Swaps the progress views for the start button, the inverse of showProgress.
        startButton.setEnabled(true);
        startButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);

        // A null or empty message falls back to the generic start-failed text.
        if (TextUtils.isEmpty(error)) {
            error = getString(R.string.intro_start_now_failed);
        }

        snackbar = SnackbarUtils.makeText(rootView, error, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    private void showProgress() {
        startButton.setEnabled(false);
        startButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);

        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    /**
     * Bridge from the background task to the activity. onTotal and onStep arrive through
     * onProgressUpdate, and onResult and onFailed through onPostExecute, all on the main thread.
     */
    private interface PerfOptiListener {
        void onTotal(int count);

        void onStep();

        void onResult(Map<String, Object> updates);

        void onFailed();
    }

    /**
     * Static, so it reaches the activity only through its listener.
     */
    private static class PerfOptiTask extends AsyncTask<DataSnapshot, Integer, Map<String, Object>> {

        final PerfOptiListener listener;

        PerfOptiTask(PerfOptiListener listener) {
            this.listener = listener;
        }

        @Override
        protected Map<String, Object> doInBackground(DataSnapshot... dataSnapshots) {
            return computeUpdates(dataSnapshots);
        }

        @Override
        protected void onPostExecute(Map<String, Object> updates) {
            deliverResult(updates);
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            reportProgress(values);
        }

        /**
         * Any exception thrown during conversion is logged and reported, and the null returned
         * then becomes onFailed in deliverResult.
         */
        protected Map<String, Object> computeUpdates(DataSnapshot... dataSnapshots) {
            Map<String, Object> updates = null;
            try {
                updates = buildUpdates(dataSnapshots[0]);
            } catch (Exception e) {
                Logger.error(logTag, "error during PerfOptiTask", e);
                ErrorReporter.log("error during PerfOptiTask");
                ErrorReporter.logException(e);
            }
            return updates;
        }

        /**
         * Checked once per child in each counted section and once per drink; the partner-deletions
         * pass never checks it.
         */
        private boolean shouldStop() {
            return isCancelled();
        }

        private Map<String, Object> buildUpdates(DataSnapshot data) {

            Map<String, Object> updates = new HashMap<>();

            DataSnapshot settingSnap = data.child("setting");

            DataSnapshot cupSizesSnap = data.child("cup-sizes");

            DataSnapshot drinkLogsSnap = data.child("drink-logs");
            DataSnapshot dailyTargetsSnap = data.child("daily-targets");

            DataSnapshot lifestylesSnap = data.child("lifestyles");
            DataSnapshot nursingsSnap = data.child("nursings");
            DataSnapshot pregnanciesSnap = data.child("pregnancies");

            DataSnapshot weathersSnap = data.child("weathers");
            DataSnapshot weightsSnap = data.child("weights");

            DataSnapshot partnerDeletionsSnap = data.child("partner-failed-drink-log-deletions");

            // One step for settings, one per child of each counted section and one for the final
            // cleanup, while partner deletions are not counted. For example, 2 weathers, 3
            // drink-log days and 1 target give 1+2+3+1+1 = 8, matching the 8 pulses sent.
            // Drink-log days count, not single drinks.
            int totalSteps = (int) (1
                    + drinkLogsSnap.getChildrenCount()
                    + dailyTargetsSnap.getChildrenCount()

                    + lifestylesSnap.getChildrenCount()
                    + nursingsSnap.getChildrenCount()
                    + pregnanciesSnap.getChildrenCount()

                    + cupSizesSnap.getChildrenCount()

                    + weathersSnap.getChildrenCount()
                    + weightsSnap.getChildrenCount()

                    + 1
            );

            // A single-value publish marks the total; reportProgress tells it apart from the empty
            // pulses.
            publishProgress(totalSteps);

            // settings

            if (settingSnap.exists()) {
                SettingsRecord settings = settingSnap.getValue(SettingsRecord.class);
                if (settings != null) {
                    // A missing or unreadable settings node is skipped, but its step is still
                    // pulsed just below.
                    updates.put("prf", new SettingsEntry(settings));
                }
            }

            pulse();

            // weathers

            if (weathersSnap.exists()) {
                for (DataSnapshot weatherSnap : weathersSnap.getChildren()) {
                    if (shouldStop()) {
                        return null;
                    }
                    WeatherRecord record = weatherSnap.getValue(WeatherRecord.class);
                    if (record != null) {
                        // Each legacy child key is kept under the new root, so weathers/k becomes
                        // wtr/k.
                        updates.put("wtr/" + weatherSnap.getKey(), new WaterRecord(record));
                    }
                    pulse();
                }
            }

            // weights

            if (weightsSnap.exists()) {
                for (DataSnapshot weightSnap : weightsSnap.getChildren()) {
                    if (shouldStop()) {
                        return null;
                    }
                    WeightRecord record = weightSnap.getValue(WeightRecord.class);
                    if (record != null) {
                        updates.put("wgt/" + weightSnap.getKey(), new WeightEntry(record));
                    }
                    pulse();
                }
            }

            // cup sizes

            if (cupSizesSnap.exists()) {
                for (DataSnapshot cupSizeSnap : cupSizesSnap.getChildren()) {
                    if (shouldStop()) {
                        return null;
                    }
                    CupSizeRecord record = cupSizeSnap.getValue(CupSizeRecord.class);
                    // Cup sizes whose amount is null, -1 or 0 are dropped, but each still counts
                    // as a step.
                    if (record != null
                            && record.getAmount() != null
                            && record.getAmount() != -1 && record.getAmount() != 0) {
                        updates.put("cps/" + cupSizeSnap.getKey(), new CupEntry(record));
                    }
                    pulse();
                }
            }

            // drinks and drnk-i/*

            if (drinkLogsSnap.exists()) {
                for (DataSnapshot dayDrinksSnap : drinkLogsSnap.getChildren()) {
                    if (shouldStop()) {
                        return null;
                    }
                    String dayKey = dayDrinksSnap.getKey();
                    // Effective intake summed per day and written under drnk-i only when it is
                    // nonzero.
                    long hydration = 0;
                    for (DataSnapshot drinkSnap : dayDrinksSnap.getChildren()) {
                        if (shouldStop()) {
                            return null;
                        }
                        DrinkLogRecord record = drinkSnap.getValue(DrinkLogRecord.class);
                        if (record != null
                                && record.getAmount() != null
                                && record.getAmount() != -1 && record.getAmount() != 0) {
                            updates.put("drnk/" + dayKey + "/" + drinkSnap.getKey(), new Drink(record));
                            // The amount is non-null here, and a missing factor counts as 100.
                            // Division truncates per drink: 250 at 80 adds 200 and 333 at 50 adds
                            // 166, so the day's drnk-i becomes 366.
                            long amount = record.getAmount() != null ? record.getAmount() : 0;
                            int factor = record.getHydrationFactor() != null ? record.getHydrationFactor() : 100;
                            hydration += (amount * factor) / 100;
                        }
                    }
                    // A day whose drinks were all skipped gets no drnk-i entry.
                    if (hydration != 0) {
                        updates.put("drnk-i/" + dayKey, hydration);
                    }
                    // One pulse per day, not per drink, matching how totalSteps counts this
                    // section.
                    pulse();
                }
            }

            // daily-targets

            if (dailyTargetsSnap.exists()) {
                for (DataSnapshot targetSnap : dailyTargetsSnap.getChildren()) {
                    if (shouldStop()) {
                        return null;
                    }
                    DailyTargetRecord record = targetSnap.getValue(DailyTargetRecord.class);
                    // Targets without a sum are skipped. Kept ones are written twice: as a
                    // DailyTarget, and as the bare sum under trgt-i.
                    if (record != null && record.getSumAmount() != null) {
                        updates.put("trgt/" + targetSnap.getKey(), new DailyTarget(record));
                        updates.put("trgt-i/" + targetSnap.getKey(), record.getSumAmount());
                    }
                    pulse();
                }
            }

            // lfstl/**

            if (lifestylesSnap.exists()) {
                for (DataSnapshot lifestyleSnap : lifestylesSnap.getChildren()) {
                    if (shouldStop()) {
                        return null;
                    }
                    // Only the lifestyle child is carried over, as a bare integer; the nursing and
                    // pregnancy sections below likewise keep only their flag, as a bare boolean.
                    Integer lifestyle = lifestyleSnap.child("lifestyle").getValue(Integer.class);
                    if (lifestyle != null) {
                        updates.put("lfstl/" + lifestyleSnap.getKey(), lifestyle);
                    }
                    pulse();
                }

            }

            // nrsg/**
            if (nursingsSnap.exists()) {
                for (DataSnapshot nursingSnap : nursingsSnap.getChildren()) {
                    if (shouldStop()) {
                        return null;
                    }
                    Boolean nursing = nursingSnap.child("isNursing").getValue(Boolean.class);
                    if (nursing != null) {
                        updates.put("nrsg/" + nursingSnap.getKey(), nursing);
                    }
                    pulse();
                }
            }

            // prgnc/**
            if (pregnanciesSnap.exists()) {
                for (DataSnapshot pregnancySnap : pregnanciesSnap.getChildren()) {
                    if (shouldStop()) {
                        return null;
                    }
                    Boolean pregnancy = pregnancySnap.child("isPregnant").getValue(Boolean.class);
                    if (pregnancy != null) {
                        updates.put("prgnc/" + pregnancySnap.getKey(), pregnancy);
                    }
                    pulse();
                }
            }

            // remap old deletions with remote partner to new ids

            if (partnerDeletionsSnap.exists()) {
                // Walks day, then old partner id, then drink, and writes the stored partner entry
                // id under con-drnk-del-fail/day/newPartnerId/drinkId. Any level with an empty key
                // is skipped, as are unmapped partner ids and drinks without an entry id. This
                // pass neither checks cancellation nor pulses.
                for (DataSnapshot daySnap : partnerDeletionsSnap.getChildren()) {
                    if (!daySnap.exists()) {
                        continue;
                    }
                    String dayKey = daySnap.getKey();
                    if (TextUtils.isEmpty(dayKey)) {
                        continue;
                    }
                    String dayPrefix = "con-drnk-del-fail/" + dayKey + "/";
                    for (DataSnapshot partnerSnap : daySnap.getChildren()) {
                        if (!partnerSnap.exists()) {
                            continue;
                        }
                        String oldPartnerId = partnerSnap.getKey();
                        // A partner id that maps to nothing is skipped together with all of its
                        // drinks.
                        String newPartnerId = DrinkLogRecord.mapOldParnterIdToNew(oldPartnerId);
                        if (TextUtils.isEmpty(newPartnerId)) {
                            continue;
                        }
                        String partnerPrefix = dayPrefix + newPartnerId + "/";
                        for (DataSnapshot drinkSnap : partnerSnap.getChildren()) {
                            if (!drinkSnap.exists()) {
                                continue;
                            }
                            DrinkLogRecord record = drinkSnap.getValue(DrinkLogRecord.class);
                            if (record == null) {
                                continue;
                            }
                            // Looked up with the old partner id, not the mapped one.
                            String partnerEntryId = record.getPartnerEntryId(oldPartnerId);
                            if (TextUtils.isEmpty(partnerEntryId)) {
                                continue;
                            }
                            String drinkId = drinkSnap.getKey();
                            if (TextUtils.isEmpty(drinkId)) {
                                continue;
                            }
                            updates.put(partnerPrefix + drinkId, partnerEntryId);
                        }
                    }
                }
            }

            // remove all old attributes

            updates.put("setting", null);

            // Nulls make updateChildren delete each legacy root in the same write that adds the
            // new keys, setting included.
            updates.put("cup-sizes", null);

            updates.put("drink-logs", null);
            updates.put("daily-targets", null);

            updates.put("lifestyles", null);
            updates.put("nursings", null);
            updates.put("pregnancies", null);

            updates.put("weathers", null);
            updates.put("weights", null);

            updates.put("partner-failed-drink-log-deletions", null);
            // Deleted without being read or migrated.
            updates.put("partner-pending-drink-log-deletions", null);

            // The final step, counted by the trailing 1 in totalSteps.
            pulse();

            return updates;
        }

        protected void reportProgress(Integer... values) {
            // One value is the total from buildUpdates; pulse publishes none, which counts as a
            // step.
            if (values.length == 1) {
                listener.onTotal(values[0]);
            } else {
                listener.onStep();
            }
        }

        protected void deliverResult(Map<String, Object> updates) {
            // Null here comes only from an exception in computeUpdates, since cancelled tasks
            // never reach onPostExecute.
            if (updates == null) {
                listener.onFailed();
            } else {
                listener.onResult(updates);
            }
        }

        private void pulse() {
            publishProgress();
        }

    }

}
