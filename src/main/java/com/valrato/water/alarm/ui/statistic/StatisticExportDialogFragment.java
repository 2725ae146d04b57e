/*
 * Runs a data export for a chosen date interval from a dialog. Starting or confirming shows
 * progress and then loads four inputs from the Firebase database one after another: entries in the
 * interval, the date of the first key, markers in the interval, and a record count. Each loader
 * either makes one single-value read or, in realtime mode, collects child events until a timer
 * fires. Its completion handler sets a loaded flag, detaches every listener, adds a progress step
 * and starts the next loader. Once all four flags are set, a background ExportTask writes the file
 * and reports progress and the resulting Uri back through ExportCallback.
 */
package com.valrato.water.alarm.ui.statistic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.DatabaseRefs;
import com.valrato.water.alarm.data.store.AchievementStore;
import com.valrato.water.alarm.share.util.ColorUtils;
import com.valrato.water.alarm.share.util.DateUtils;
import com.valrato.water.alarm.share.util.Logger;
import com.valrato.water.alarm.ui.components.IntervalPicker;
import com.valrato.water.alarm.util.CollectionUtils;
import com.valrato.water.alarm.util.IntentUtils;
import com.valrato.water.alarm.util.ServiceInfoImpl.ExportEngine;
import com.valrato.water.alarm.util.ServiceInfoImpl.ExportRequest;
import com.valrato.water.alarm.util.settings.ExportOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.joda.time.DateTime;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Supplies IntervalPicker with the title, button text, progress range and progress text, and
 * answers confirm by running the load-and-export chain. The inherited showProgress,
 * incrementProgress, finishProgress and showError drive what the dialog shows.
 */
public class StatisticExportDialogFragment extends IntervalPicker {
/*
** Constants
*/

    public final static String TAG2 = Logger.tagOf(StatisticExportDialogFragment.class);
/*
** Fields
*/

    private StatisticExportDialogFragment.ExportTask exportTask = null;

    /**
     * Set in load order by the four completion handlers; resolveInterval requires all of them.
     */
    private boolean entriesLoaded = false;
    private boolean keysLoaded = false;
    private boolean markersLoaded = false;
    private boolean recordsLoaded = false;

    /**
     * Snapshots are keyed by their database key, so a child delivered twice keeps only its latest
     * snapshot. Both maps are replaced at the start of each load and reach the task as arguments 4
     * and 5.
     */
    private HashMap<String, DataSnapshot> entrySnapshots = null;
    private HashMap<String, DataSnapshot> markerSnapshots = null;
    /**
     * Date derived from the first non-empty key read by loadKeys, or null if none was read; passed
     * to the task as argument 3.
     */
    private DateTime firstDate = null;
    /**
     * Count read from the records query; stays 0 when no Long value arrives.
     */
    private long recordCount = 0;

    /**
     * Only one timer is held: each realtime loader cancels the previous one before scheduling its
     * own, and initCustomRange cancels it too.
     */
    private Timer timer = null;

    /**
     * Each query is kept together with both listener kinds, so initCustomRange can detach
     * whichever one was registered.
     */
    Query entryQuery = null;
    ValueEventListener entryValueListener = null;
    ChildEventListener entryChildListener = null;

    Query keyQuery = null;
    ValueEventListener keyValueListener = null;
    ChildEventListener keyChildListener = null;

    Query markerQuery = null;
    ValueEventListener markerValueListener = null;
    ChildEventListener markerChildListener = null;

    Query recordQuery = null;
    ValueEventListener recordValueListener = null;
    ChildEventListener recordChildListener = null;


/*
** Lifecycle
*/

    /**
     * Returns an export dialog without a preset interval.
     */
    public static IntervalPicker newDefaultInstance() {
        return newInstanceForRange(null, null);
    }


    /**
     * Returns an export dialog for the given interval.
     */
    public static IntervalPicker newInstanceForRange(DateTime from, DateTime to) {
        return new StatisticExportDialogFragment().withInterval(from, to);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Starts automatically only when an interval was preset and nothing is already in
        // progress, so coming back to a running dialog does not start a second load chain.
        if ((isInitialIntervalSet())&&(!isInProgress())) {
            restartExport();
        }
    }


    @Override
    public void onStop() {
        // Cancelling makes isCancelled true, which stops ExportTask from delivering progress or a
        // result to the stopped fragment. The listeners and timer are then detached so no loader
        // fires after stop.
        if (exportTask != null) {
            exportTask.cancel(true);
        }
        initCustomRange();
        super.onStop();
    }


/*
** Overrides / Event handlers (BEGIN)
*/

    @Override
    protected String getTitle() {
        /* Title text */
        return getString(R.string.statistic_export_notification_title);
    }

    @Override
    protected String getPositiveText() {
        /* Positive button text */
        return getString(R.string.statistic_export_dialog_button_export);
    }


    @Override
    protected void onConfirm() {
        restartExport();
    }


    /**
     * Example: a 7-day interval gives 7*2 + 4 = 18 steps. Loading adds one step in each of the
     * four on...Loaded handlers and one more in updateToText, and each engine progress report adds
     * one.
     */
    @Override
    protected int getMaxProgress() {
        /* Two steps per day plus four loading steps. */
        return DateUtils.daysBetween(getFromDate().getMillis(), getToDate().getMillis())*2 + 4;
    }


    @Override
    protected String getProgressText() {
        // Shows the interval length in days, the same count getMaxProgress uses.
        return getString(R.string.statistic_export_notification_content_days,
                String.valueOf(DateUtils.daysBetween(getFromDate().getMillis(), getToDate().getMillis())));
    }

/*
** Overrides / Event handlers (END)
*/

/*
** Callbacks
*/
    private interface ExportCallback {
        /**
         * ExportTask calls both methods on the main thread, and only while the task is not
         * cancelled.
         */
        void onProgress();
        void onComplete(Uri uri);
    }

/*
** Asynchronous Tasks
** (ExportTask)
*/
    private static class ExportTask extends AsyncTask<Object, Integer, Uri> {
        private final ExportCallback callback;
        /**
         * Held weakly so a task still running in the background does not keep the context
         * reachable by itself.
         */
        private final WeakReference<Context> contextRef;

        /**
         * Instantiates a new ExportTask.
         */
        ExportTask(Context context, StatisticExportDialogFragment.ExportCallback callback) {
            this.contextRef = new WeakReference<Context>(context);
            this.callback = callback;
        }


        @Override
        protected Uri doInBackground(Object... args) {
            return doExport(args);
        }


        /**
         * Extracts the arguments, builds the export data and writes the export file.
         */
        protected Uri doExport(Object... args) {
            // Arguments are positional and must match the order passed to execute in updateToText:
            // from, to, export options, first date, entry map, marker map, record count, and at
            // index 7 a request value turned into a string. Later arguments are not read.
            DateTime fromDate = (DateTime)args[0];
            DateTime toDate = (DateTime)args[1];
            // publishProgress is called on the worker thread; AsyncTask delivers each call to
            // onProgressUpdate on the main thread, giving one dialog step per engine report.
            ExportEngine.ExportListener listener = new ExportEngine.ExportListener() {
                @Override
                public void onProgress() {
                    publishProgress();
                }
            };

            // The request carries the loaded data; the same listener is passed again to runExport
            // below.
            ExportRequest request = ExportEngine.buildRequest(
                    fromDate, toDate,
                    (ExportOptions)args[2],
                    (DateTime)args[3],
                    (HashMap<String, DataSnapshot>)args[4],
                    (HashMap<String, DataSnapshot>)args[5],
                    (long)args[6],
                    false,
                    listener
            );

            // The returned Uri, which may be null, becomes the result handed to onPostExecute on
            // the main thread.
            return ExportEngine.runExport(
                    contextRef.get(),
                    AchievementStore.getInstance().getSettings(),
                    request,
                    fromDate, toDate,
                    String.valueOf(args[7]),
                    listener
            );
        }


        /**
         * See {@link #notifyProgress}.
         */
        @Override
        protected void onProgressUpdate(Integer... units) {
            notifyProgress(units);
        }


        /**
         * Passes a progress step to the callback unless the task was cancelled.
         */
        protected void notifyProgress(Integer... units) {
            // The isCancelled check drops updates that were already queued when onStop cancelled
            // the task.
            if ((callback != null)&&(!isCancelled())) {
                callback.onProgress();
            }
        }


        /**
         * See {@link #onResult}.
         */
        @Override
        protected void onPostExecute(Uri uri) {
            onResult(uri);
        }


        /**
         * Runs on the main thread once doInBackground returns; nothing is delivered after a
         * cancel.
         */
        protected void onResult(Uri uri) {
            /* Output result */
            if ((callback != null) && (!isCancelled())) {
                callback.onComplete(uri);
            }
        }
    }

/*
** Custom
*/

    private void updateFromText() {
        // Starts the load chain; every later stage is started by the previous stage's completion
        // handler.
        showInputs();
    }

    private void updateToText() {
        // Skips everything once the fragment is detached, since getActivity is needed below.
        if (!isAdded()) {
            return;
        }

        // Reached from onRecordsLoaded; if any flag is still false, the step is counted and no
        // task is started.
        if (!resolveInterval()) {
            incrementProgress();
            return;
        }
        // One step is counted here before the task starts.
        incrementProgress();
        // The application context goes to the task, so the task does not hold the activity.
        exportTask = new StatisticExportDialogFragment.ExportTask(getActivity().getApplicationContext(), new ExportCallback() {
            @Override
            public void onProgress( ) {
                // Each engine progress report advances the dialog by one step while the fragment
                // is attached.
                if (!isAdded()) return;

                incrementProgress();
            }

            @Override
            public void onComplete( Uri uri ) {
                if (!isAdded()) return;
                // Progress ends before the outcome is checked, so both success and error leave the
                // progress display finished.
                finishProgress(false);

                Intent openIntent = IntentUtils.getOpenIntent(getActivity(), uri);
                // An open intent is preferred; the share intent for the same Uri and interval is
                // built only when no open intent is found.
                openIntent = (openIntent != null) ? openIntent : IntentUtils.getShareIntent(getActivity(), uri, getFromDate(), getToDate());

                // A missing file and a file that nothing can open or share lead to the same error.
                if ((uri == null)||(openIntent == null)) {
                    showError(ColorUtils.formatError(getString(R.string.statistic_export_undefined_error)));
                }
                else {
                    // The export is recorded before the viewer starts, and the dialog closes only
                    // on success.
                    IntentUtils.recordExport(getActivity(), uri, getFromDate(), getToDate());
                    getActivity().startActivity(openIntent);
                    dismiss();
                }
            }
        });

        // The order of these values is the contract that doExport reads by index.
        exportTask.execute(
                getFromDate(), getToDate(),
                AchievementStore.getInstance().getUserSettings(),
                firstDate,
                entrySnapshots,
                markerSnapshots,
                recordCount,
                ExportEngine.createRequest(getFromDate(), getToDate()),
                1, 2, 3
        );
    }

    /**
     * Cancels the timer and removes each registered listener from its query. It runs after each
     * loader finishes, on error and in onStop, so a later event from a finished query cannot reach
     * its handler.
     */
    private void initCustomRange() {
        if (timer != null) {
            timer.cancel();
        }
        if (entryQuery != null) {
            if (entryValueListener != null) {
                entryQuery.removeEventListener(entryValueListener);
            }
            if (entryChildListener != null) {
                entryQuery.removeEventListener(entryChildListener);
            }
        }
        if (keyQuery != null) {
            if (keyValueListener != null) {
                keyQuery.removeEventListener(keyValueListener);
            }
            if (keyChildListener != null) {
                keyQuery.removeEventListener(keyChildListener);
            }
        }
        if (markerQuery != null) {
            if (markerValueListener != null) {
                markerQuery.removeEventListener(markerValueListener);
            }
            if (markerChildListener != null) {
                markerQuery.removeEventListener(markerChildListener);
            }
        }
        if (recordQuery != null) {
            if (recordValueListener != null) {
                recordQuery.removeEventListener(recordValueListener);
            }
            if (recordChildListener != null) {
                recordQuery.removeEventListener(recordChildListener);
            }
        }
    }

    public boolean resolveInterval() {
        // True only when all four loaders have finished.
        return (entriesLoaded)&&(keysLoaded)&&(markersLoaded)&&(recordsLoaded);
    }

    /**
     * Shared error path for every cancelled query: it detaches all listeners and stops the timer,
     * so the chain ends here and no further loader starts.
     */
    private void onPresetSelected() {
        initCustomRange();
        showError(ColorUtils.formatError(getString(R.string.statistic_export_undefined_error)));
    }

/*
** Inputs (BEGIN)
*/

    private void showInputs() {
        // A fresh map for each load drops snapshots left from an earlier run.
        entrySnapshots = new HashMap<String, DataSnapshot>();
        entryQuery = DatabaseRefs.entriesQuery(getFromDate(), getToDate());
        // Realtime mode has no single completion event, so a timer decides completion and whatever
        // children arrived before it fires are used.
        if (AchievementStore.isRealtimeEnabled()) {
            entryChildListener = new ChildEventListener() {
                @Override
                public void onChildAdded( DataSnapshot dataSnapshot, String s ) {
                    entrySnapshots.put(dataSnapshot.getKey(), dataSnapshot);
                }

                @Override
                public void onChildChanged( DataSnapshot dataSnapshot, String s ) {
                }

                @Override
                public void onChildRemoved( DataSnapshot dataSnapshot ) {
                }

                @Override
                public void onChildMoved( DataSnapshot dataSnapshot, String s ) {
                }

                @Override
                public void onCancelled( DatabaseError databaseError ) {
                    onPresetSelected();
                }
            };
            if (timer != null) timer.cancel();
            timer = new Timer();// This will create a new Thread
            // Timer runs its task on its own thread, so completion is posted to the main looper,
            // where the fragment's methods are called.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onEntriesLoaded();
                        }
                    });
                }
            }, 1000);
            // The one-second window is scheduled before the listener is attached, so it starts
            // before any child can arrive.
            entryQuery.addChildEventListener(entryChildListener);
        }
        else {
            entryValueListener = new ValueEventListener() {
                @Override
                public void onDataChange( DataSnapshot dataSnapshot ) {
                    // The single-value read delivers all matching children at once; each one is
                    // stored under its key.
                    for (DataSnapshot child: dataSnapshot.getChildren()) {
                        entrySnapshots.put(child.getKey(), child);
                    }
                    onEntriesLoaded();
                }

                @Override
                public void onCancelled( DatabaseError databaseError ) {
                    onPresetSelected();
                }
            };
            entryQuery.addListenerForSingleValueEvent(entryValueListener);
        }
    }

    private void onEntriesLoaded() {
        // Completion after detach is ignored and leaves the flag unset.
        if (!isAdded()) return;
        entriesLoaded = true;
        // Detaching here also cancels the entries timer before loadKeys creates its own.
        initCustomRange();
        incrementProgress();
        loadKeys();
    }

    private void loadKeys() {
        // Reset so a date from an earlier run cannot carry over into this one.
        firstDate = null;
        keyQuery = DatabaseRefs.keysQuery();
        if (AchievementStore.isRealtimeEnabled()) {
            keyChildListener = new ChildEventListener() {
                @Override
                public void onChildAdded( DataSnapshot dataSnapshot, String s ) {
                    if ((firstDate == null)&&(!TextUtils.isEmpty(dataSnapshot.getRef().getKey()))) {
                        // In realtime mode only the first child with a non-empty key delivered
                        // before the 500 ms timer sets firstDate, as in the single-value branch
                        // below.
                        firstDate = DatabaseRefs.dateForKey(dataSnapshot.getRef().getKey());
                    }
                }

                @Override
                public void onChildChanged( DataSnapshot dataSnapshot, String s ) {
                }

                @Override
                public void onChildRemoved( DataSnapshot dataSnapshot ) {
                }

                @Override
                public void onChildMoved( DataSnapshot dataSnapshot, String s ) {
                }

                @Override
                public void onCancelled( DatabaseError databaseError ) {
                    onPresetSelected();
                }
            };
            if (timer != null) timer.cancel();
            timer = new Timer();// This will create a new Thread
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onKeysLoaded();
                        }
                    });
                }
            }, 500);
            keyQuery.addChildEventListener(keyChildListener);
        }
        else {
            keyValueListener = new ValueEventListener() {
                @Override
                public void onDataChange( DataSnapshot dataSnapshot ) {
                    // Only the first child with a non-empty key is used; earlier children with
                    // empty keys are skipped.
                    for (DataSnapshot child: dataSnapshot.getChildren()) {
                        if (!TextUtils.isEmpty(child.getRef().getKey())) {
                            firstDate = DatabaseRefs.dateForKey(child.getRef().getKey());
                            break;
                        }
                    }
                    onKeysLoaded();
                }

                @Override
                public void onCancelled( DatabaseError databaseError ) {
                    onPresetSelected();
                }
            };
            keyQuery.addListenerForSingleValueEvent(keyValueListener);
        }
    }

    private void onKeysLoaded() {
        if (!isAdded()) return;
        keysLoaded = true;
        initCustomRange();
        incrementProgress();
        loadMarkers();
    }

    private void loadMarkers() {
        // Fresh map per load, filled under each child's key as for entries.
        markerSnapshots = new HashMap<String, DataSnapshot>();
        markerQuery = DatabaseRefs.markersQuery(getFromDate(), getToDate());
        if (AchievementStore.isRealtimeEnabled()) {
            markerChildListener = new ChildEventListener() {
                @Override
                public void onChildAdded( DataSnapshot dataSnapshot, String s ) {
                    markerSnapshots.put(dataSnapshot.getKey(), dataSnapshot);
                }

                @Override
                public void onChildChanged( DataSnapshot dataSnapshot, String s ) {
                }

                @Override
                public void onChildRemoved( DataSnapshot dataSnapshot ) {
                }

                @Override
                public void onChildMoved( DataSnapshot dataSnapshot, String s ) {
                }

                @Override
                public void onCancelled( DatabaseError databaseError ) {
                    onPresetSelected();
                }
            };
            if (timer != null) timer.cancel();
            timer = new Timer();// This will create a new Thread
            // Same timer pattern as for entries, with a one-second window.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onMarkersLoaded();
                        }
                    });
                }
            }, 1000);
            markerQuery.addChildEventListener(markerChildListener);
        }
        else {
            markerValueListener = new ValueEventListener() {
                @Override
                public void onDataChange( DataSnapshot dataSnapshot ) {
                    for (DataSnapshot child: dataSnapshot.getChildren()) {
                        markerSnapshots.put(child.getKey(), child);
                    }
                    onMarkersLoaded();
                }

                @Override
                public void onCancelled( DatabaseError databaseError ) {
                    onPresetSelected();
                }
            };
            markerQuery.addListenerForSingleValueEvent(markerValueListener);
        }
    }

    private void onMarkersLoaded() {
        if (!isAdded()) return;
        markersLoaded = true;
        // Detaches the marker listener and timer before loadRecords starts its own.
        initCustomRange();
        incrementProgress();
        loadRecords();
    }

    private void loadRecords() {
        // Reset so a missing or non-numeric value exports as 0.
        recordCount = 0;
        recordQuery = DatabaseRefs.recordsQuery(getFromDate());
        if (AchievementStore.isRealtimeEnabled()) {
            recordChildListener = new ChildEventListener() {
                @Override
                public void onChildAdded( DataSnapshot dataSnapshot, String s ) {
                    // Each added child with a Long value overwrites the count, so the last one
                    // delivered before the 500 ms timer wins.
                    Long value = dataSnapshot.getValue(Long.class);
                    if (value != null) {
                        recordCount = value;
                    }
                }

                @Override
                public void onChildChanged( DataSnapshot dataSnapshot, String s ) {
                }

                @Override
                public void onChildRemoved( DataSnapshot dataSnapshot ) {
                }

                @Override
                public void onChildMoved( DataSnapshot dataSnapshot, String s ) {
                }

                @Override
                public void onCancelled( DatabaseError databaseError ) {
                    onPresetSelected();
                }
            };
            if (timer != null) timer.cancel();
            timer = new Timer();// This will create a new Thread
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onRecordsLoaded();
                        }
                    });
                }
            }, 500);
            recordQuery.addChildEventListener(recordChildListener);
        }
        else {
            recordValueListener = new ValueEventListener() {
                @Override
                public void onDataChange( DataSnapshot dataSnapshot ) {
                    // Only the first child is read; if it is absent or not a Long, the count stays
                    // 0.
                    DataSnapshot child = CollectionUtils.firstOrNull(dataSnapshot.getChildren(), null);
                    if (child != null) {
                        Long value = child.getValue(Long.class);
                        if (value != null) {
                            recordCount = value;
                        }
                    }
                    onRecordsLoaded();
                }

                @Override
                public void onCancelled( DatabaseError databaseError ) {
                    onPresetSelected();
                }
            };
            recordQuery.addListenerForSingleValueEvent(recordValueListener);
        }
    }

    private void onRecordsLoaded() {
        if (!isAdded()) return;
        recordsLoaded = true;
        // After the last loader nothing is left attached when the export starts.
        initCustomRange();
        incrementProgress();
        // updateToText starts the export now that every flag is set.
        updateToText();
    }


/*
** Inputs (END)
*/
    private void restartExport() {
        // Progress is shown before loading begins, so the chain's increments have a display to
        // update.
        showProgress();
        updateFromText();
    }

}
