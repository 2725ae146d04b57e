/*
 * Exports statistics for a chosen date range to a file through a chain of stage methods that run
 * on the main thread. startLoading queries the range's statistics, and loadProfile, loadFriends
 * and loadPlan each start one more database query. The friends query's single-value callback calls
 * loadPlan, and the plan query's callback calls startExport. Each stage sets its own ready flag,
 * detaches every listener and timer through cancelPendingLoads, advances the progress bar and
 * attaches a new listener. When AppState.useTimedLoad() is true that listener is a child-event
 * listener backed by a timer task; otherwise it is a single-value listener. startExport hands the
 * collected maps and values to ExportTask, which writes the file off the main thread and then
 * opens or shares it, posts a notification and dismisses the fragment.
 */
package app.dashboard;

import e.CrashLogger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import queries.TargetQuery;

import app.view.Clock;

import analytics.Analytics;

import app.animation.FriendsHandler;
import app.handlers.AppState;
import app.notification.NotificationHelper;
import app.util.AppUtils;

import callbacks.ExportCallback;
import daterange.DateRangeFragment;
import diary.DataListener;
import export.ExportDocument;
import export.ExportFormatter;
import footer.FooterClickListener;
import grouping.DataGrouping;
import history.HistoryLoader;
import listeners.ProfileHandler;
import prefs.PreferenceReader;
import premium.PremiumGate;
import progress.ProgressListener;
import stats.StatsListener;
import units.UnitSystem;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;

import org.joda.time.DateTime;

public class ExportFragment extends DateRangeFragment
{
    /**
     * Set by startExport and cancelled in onStop, so a stopped screen receives no result.
     */
    public ExportTask exportTask;
    /**
     * Each ready flag is set true by its own stage method, and only the constructor sets them
     * false. startExport runs the task only when all four are true.
     */
    public boolean statsReady;
    public boolean friendsReady;
    public boolean planReady;
    public boolean profileReady;
    /**
     * Recreated empty in startLoading and passed to ExportTask as params[4].
     */
    public HashMap<String, DataSnapshot> entriesByKey;
    /**
     * Recreated empty in loadFriends before its listener is attached, then filled by
     * FriendLoadCallback kind 0. It is passed to the task as params[5].
     */
    public HashMap<String, DataSnapshot> friendEntriesByKey;
    /**
     * Cleared to null in loadProfile and passed as params[3], which the task reads as firstDay.
     */
    public DateTime exportDate;
    /**
     * Reset to 0 in loadPlan and replaced by ProfileLoadCallback with the first child's Long;
     * passed as params[6].
     */
    public long sessionCount;
    /**
     * A new Timer is created for each stage because a cancelled java.util.Timer cannot schedule
     * again.
     */
    public Timer timeoutTimer;
    /**
     * Each query is paired with a single-value listener and a child-event handler, and
     * cancelPendingLoads removes whichever of the two is set.
     */
    public Query statsLoad;
    public StatsListener statsListener;
    public FooterClickListener statsHandler;
    public Query profileLoad;
    public DataListener profileListener;
    public FriendsHandler profileHandler;
    public Query friendsLoad;
    public FriendLoadCallback friendsListener;
    public ProfileHandler friendsHandler;
    public Query planLoad;
    public ProfileLoadCallback planListener;
    public Clock planHandler;

    /**
     * Registers the simple class name with Analytics once, when the class is initialized.
     */
    static
    {
        Analytics.register(ExportFragment.class.getSimpleName());
    }

    public ExportFragment()
    {
        exportTask = null;
        statsReady = false;
        friendsReady = false;
        planReady = false;
        profileReady = false;
        entriesByKey = null;
        friendEntriesByKey = null;
        exportDate = null;
        sessionCount = 0L;
        timeoutTimer = null;
        statsLoad = null;
        statsListener = null;
        statsHandler = null;
        profileLoad = null;
        profileListener = null;
        profileHandler = null;
        friendsLoad = null;
        friendsListener = null;
        friendsHandler = null;
        planLoad = null;
        planListener = null;
        planHandler = null;
    }

    /**
     * Stops the current timer and removes both listener kinds from every query started so far.
     * Each stage calls this before starting its own query, so the previous stage's listener and
     * pending timer task stop first.
     */
    public final void cancelPendingLoads()
    {
        if (timeoutTimer != null)
        {
            timeoutTimer.cancel();
        }

        if (statsLoad != null)
        {
            if (statsListener != null)
            {
                statsLoad.removeEventListener(statsListener);
            }

            if (statsHandler != null)
            {
                statsLoad.removeEventListener(statsHandler);
            }
        }

        if (profileLoad != null)
        {
            if (profileListener != null)
            {
                profileLoad.removeEventListener(profileListener);
            }

            if (profileHandler != null)
            {
                profileLoad.removeEventListener(profileHandler);
            }
        }

        if (friendsLoad != null)
        {
            if (friendsListener != null)
            {
                friendsLoad.removeEventListener(friendsListener);
            }

            if (friendsHandler != null)
            {
                friendsLoad.removeEventListener(friendsHandler);
            }
        }

        if (planLoad != null)
        {
            if (planListener != null)
            {
                planLoad.removeEventListener(planListener);
            }

            if (planHandler != null)
            {
                planLoad.removeEventListener(planHandler);
            }
        }
    }

    /**
     * Begins the first stage. The progress maximum is two steps per day plus four: a range where
     * daysBetween gives 7 holds 18 steps, and the label shows the same day count.
     */
    public final void startLoading()
    {
        loading = true;
        progress = 0;
        progressBar.setMax(AppUtils.daysBetween(startDate.getMillis(), endDate.getMillis()) * 2 + 4);
        progressLabel.setText(getString(2131887229, new Object[] {
                    String.valueOf(AppUtils.daysBetween(startDate.getMillis(), endDate.getMillis()))
                }));
        // Hides the form (8 is View.GONE) and shows only the progress bar and label (0 is
        // View.VISIBLE).
        headerView.setVisibility(8);
        rangeView.setVisibility(8);
        formatView.setVisibility(8);
        unitView.setVisibility(8);
        exportButton.setVisibility(8);
        cancelButton.setVisibility(8);
        progressBar.setVisibility(0);
        progressLabel.setVisibility(0);
        errorView.setVisibility(8);
        entriesByKey = new HashMap();
        statsLoad = analytics.StatisticQueries.rangeQuery(startDate, endDate);

        // In timed mode a child-event listener collects rows as they arrive, and SyncStatsTask is
        // scheduled after 1000 ms on a fresh Timer. A timer left from an earlier run is cancelled
        // first, because cancelPendingLoads is not called here.
        if (AppState.useTimedLoad())
        {
            statsHandler = new FooterClickListener(this, 3);

            if (timeoutTimer != null)
            {
                timeoutTimer.cancel();
            }

            timeoutTimer = new Timer();
            timeoutTimer.schedule(new SyncStatsTask(this), 1000L);
            statsLoad.addChildEventListener(statsHandler);
            return;
        }

        // Otherwise a single-value read delivers the whole range to StatsListener at once.
        statsListener = new StatsListener(this, 2);
        statsLoad.addListenerForSingleValueEvent(statsListener);
    }

    /**
     * Restarts from the first stage, which rebuilds entriesByKey and the range query.
     */
    @Override
    public final void retryLoad()
    {
        startLoading();
    }

    @Override
    public final String getTitle()
    {
        return getString(2131887232);
    }

    @Override
    public final String getMessage()
    {
        return getString(2131887227);
    }

    /**
     * Starts only once the view exists and no load is running, so returning to the screen during a
     * load does not restart the chain.
     */
    @Override
    public final void onStart()
    {
        super.onStart();

        if (viewCreated && !loading)
        {
            startLoading();
        }
    }

    /**
     * After cancel(true) AsyncTask delivers onCancelled instead of onPostExecute. All queries and
     * the timer are then detached before the superclass stops.
     */
    @Override
    public final void onStop()
    {
        if (exportTask != null)
        {
            exportTask.cancel(true);
        }

        cancelPendingLoads();
        super.onStop();
    }

    /**
     * Returns at once when the fragment is detached. Otherwise it marks statsReady, detaches the
     * previous stage, counts one progress step, clears exportDate and queries the profile,
     * scheduling ExportStartTask after 500 ms in timed mode.
     */
    public static void loadProfile(ExportFragment exportFragment)
    {
        if (!exportFragment.isAdded())
        {
            return;
        }

        exportFragment.statsReady = true;
        exportFragment.cancelPendingLoads();
        exportFragment.advanceProgress();
        exportFragment.exportDate = null;
        exportFragment.profileLoad = analytics.StatisticQueries.profileQuery();

        if (AppState.useTimedLoad())
        {
            exportFragment.profileHandler = new FriendsHandler(exportFragment, 4);

            if (exportFragment.timeoutTimer != null)
            {
                exportFragment.timeoutTimer.cancel();
            }

            exportFragment.timeoutTimer = new Timer();
            exportFragment.timeoutTimer.schedule(new ExportStartTask(exportFragment), 500L);
            exportFragment.profileLoad.addChildEventListener(exportFragment.profileHandler);
            return;
        }

        exportFragment.profileListener = new DataListener(exportFragment, 1);
        exportFragment.profileLoad.addListenerForSingleValueEvent(exportFragment.profileListener);
    }

    /**
     * Follows the same pattern for the range's history: it marks friendsReady, starts
     * friendEntriesByKey empty and, in timed mode, schedules ProfileStartTask after 1000 ms.
     */
    public static void loadFriends(ExportFragment exportFragment)
    {
        if (!exportFragment.isAdded())
        {
            return;
        }

        exportFragment.friendsReady = true;
        exportFragment.cancelPendingLoads();
        exportFragment.advanceProgress();
        exportFragment.friendEntriesByKey = new HashMap();
        exportFragment.friendsLoad = HistoryLoader.load(exportFragment.startDate, exportFragment.endDate);

        if (AppState.useTimedLoad())
        {
            exportFragment.friendsHandler = new ProfileHandler(exportFragment, 2);

            if (exportFragment.timeoutTimer != null)
            {
                exportFragment.timeoutTimer.cancel();
            }

            exportFragment.timeoutTimer = new Timer();
            exportFragment.timeoutTimer.schedule(new ProfileStartTask(exportFragment), 1000L);
            exportFragment.friendsLoad.addChildEventListener(exportFragment.friendsHandler);
            return;
        }

        exportFragment.friendsListener = new FriendLoadCallback(exportFragment, 0);
        exportFragment.friendsLoad.addListenerForSingleValueEvent(exportFragment.friendsListener);
    }

    /**
     * Marks planReady and resets sessionCount to 0, so a missing value is exported as 0. It then
     * queries the target for the range's start day under the current user's "trgt-i" reference;
     * timed mode schedules SyncStartTask after 500 ms.
     */
    public static void loadPlan(ExportFragment exportFragment)
    {
        if (!exportFragment.isAdded())
        {
            return;
        }

        exportFragment.planReady = true;
        exportFragment.cancelPendingLoads();
        exportFragment.advanceProgress();
        exportFragment.sessionCount = 0L;
        exportFragment.planLoad = TargetQuery.forDay(exportFragment.startDate, PreferenceReader.reference(FirebaseAuth.getInstance().getCurrentUser(), "trgt-i"));

        if (AppState.useTimedLoad())
        {
            exportFragment.planHandler = new Clock(exportFragment);

            if (exportFragment.timeoutTimer != null)
            {
                exportFragment.timeoutTimer.cancel();
            }

            exportFragment.timeoutTimer = new Timer();
            exportFragment.timeoutTimer.schedule(new SyncStartTask(exportFragment), 500L);
            exportFragment.planLoad.addChildEventListener(exportFragment.planHandler);
            return;
        }

        exportFragment.planListener = new ProfileLoadCallback(exportFragment, 0);
        exportFragment.planLoad.addListenerForSingleValueEvent(exportFragment.planListener);
    }

    // Runs the export task once all four loads have finished.
    public static void startExport(ExportFragment exportFragment)
    {
        if (!exportFragment.isAdded())
        {
            return;
        }

        // Sets the last flag itself. If an earlier stage never set its flag, the else branch only
        // advances progress and no export starts.
        exportFragment.profileReady = true;
        exportFragment.cancelPendingLoads();
        exportFragment.advanceProgress();

        // Checked again before getActivity() is used below.
        if (!exportFragment.isAdded())
        {
            return;
        }

        // Both branches count one more step, so a call that passes both isAdded checks adds two
        // steps to the bar.
        if (exportFragment.statsReady && exportFragment.friendsReady && exportFragment.planReady && exportFragment.profileReady)
        {
            exportFragment.advanceProgress();
            // The application context is held weakly by the task, and results return through
            // ExportCallback, whose target is this fragment.
            exportFragment.exportTask = new ExportTask(exportFragment.getActivity().getApplicationContext(), new ExportCallback(exportFragment));
            // The order is fixed: doInBackground reads start, end, grouping, exportDate,
            // entriesByKey, friendEntriesByKey, sessionCount and the file name at indexes 0 to 7.
            exportFragment.exportTask.execute(new Object[] {exportFragment.startDate, exportFragment.endDate, AppState.getInstance().getGrouping(), exportFragment.exportDate, exportFragment.entriesByKey, exportFragment.friendEntriesByKey, Long.valueOf(exportFragment.sessionCount), ExportFormatter.fileName(exportFragment.startDate, exportFragment.endDate)});
            return;
        }

        exportFragment.advanceProgress();
    }

    /**
     * Failure path, called from the onCancelled of the friends and plan callbacks. It detaches all
     * loads and timers and then shows the export error message.
     */
    public static void showExportError(ExportFragment exportFragment)
    {
        exportFragment.cancelPendingLoads();
        exportFragment.showError(exportFragment.getString(2131887241));
    }

    /**
     * Writes the export file in the background and returns a shareable content uri for it.
     */
    public static final class ExportTask extends AsyncTask
    {
        /**
         * Held weakly; when the context has been collected, doInBackground writes nothing and
         * returns null.
         */
        public final WeakReference<Context> contextRef;
        public final ExportCallback callback;

        public ExportTask(Context context, ExportCallback exportCallback)
        {
            contextRef = new WeakReference(context);
            callback = exportCallback;
        }

        /**
         * Static access to the protected publishProgress. Each call leads to one onProgressUpdate
         * on the main thread.
         */
        public static void reportProgress(ExportTask exportTask)
        {
            exportTask.publishProgress(new Integer[0]);
        }

        /**
         * Builds the document from the collected data, renders it into a private file and returns
         * its content uri. It returns null when the context is gone, writing fails or no uri can
         * be made.
         */
        @Override
        public final Object doInBackground(Object[] params)
        {
            DateTime startDate = (DateTime)params[0];
            DateTime endDate = (DateTime)params[1];
            DataGrouping grouping = (DataGrouping)params[2];
            DateTime firstDay = (DateTime)params[3];
            HashMap amounts = (HashMap)params[4];
            HashMap targets = (HashMap)params[5];
            long targetAtStart = (Long)params[6];
            // The same listener, given this task, is passed to both the build step and the render
            // step.
            ProgressListener progressListener = new ProgressListener(this, 3);
            ExportDocument document = ExportFormatter.buildDocument(startDate, endDate, grouping, firstDay, amounts, targets, targetAtStart, false, progressListener);
            Context context = contextRef.get();
            UnitSystem unitSystem = AppState.getInstance().getUnitSystem();

            String fileName = String.valueOf(params[7]);

            if (context != null) {
                // An empty name is replaced by the one derived from the range, the same rule
                // startExport uses.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = ExportFormatter.fileName(startDate, endDate);
                }
                try {
                    // Mode 0 is Context.MODE_PRIVATE, so an earlier file with the same name is
                    // overwritten.
                    FileOutputStream fileoutputstream = context.openFileOutput(fileName, 0);
                    fileoutputstream.write(ExportFormatter.render(context, unitSystem, document, progressListener).getBytes());
                    fileoutputstream.close();
                } catch (Exception exception) {
                    // A write or render failure is logged and yields null, which onPostExecute
                    // turns into the error message.
                    CrashLogger.logException(exception);
                    Log.e("StatisticUtils2233", "error creating file", exception);
                    return null;
                }
                try {
                    // FileProvider throws IllegalArgumentException when the file lies outside the
                    // paths configured for this authority; the task then falls through to null.
                    return FileProvider.getUriForFile(context, "com.valrato.water.alarm.export", new File(context.getFilesDir(), fileName));
                } catch (IllegalArgumentException illegalargumentexception) {
                    CrashLogger.logException(illegalargumentexception);
                    Log.e("StatisticUtils2233", "Error creating uri for file: ".concat(fileName), illegalargumentexception);
                }
            }
            return null;
        }

        /**
         * Ignored when there is no callback, the task was cancelled, or the fragment is detached.
         */
        @Override
        public final void onPostExecute(Object result)
        {
            Uri uri = (Uri)result;
            if (callback == null || isCancelled())
            {
                return;
            }

            ExportFragment fragment = (ExportFragment)callback.target;

            if (!fragment.isAdded())
            {
                return;
            }

            // Cleared before either outcome, so a later onStart or retry can load again.
            fragment.loading = false;
            // A view intent is preferred, and the share intent is only a fallback. If there is no
            // file uri or neither intent exists, an error is shown.
            Intent intent = NotificationHelper.createCsvViewIntent(fragment.getActivity(), uri);

            if (intent == null)
            {
                intent = NotificationHelper.createShareIntent(fragment.getActivity(), uri, fragment.startDate, fragment.endDate);
            }

            if (uri == null || intent == null)
            {
                fragment.showError(fragment.getString(2131887241));
                return;
            }

            // The notification is skipped when the activity is gone or neither intent exists.
            FragmentActivity activity = fragment.getActivity();
            DateTime startDate = fragment.startDate;
            DateTime endDate = fragment.endDate;

            if (activity != null) {
                Intent csvViewIntent = NotificationHelper.createCsvViewIntent(activity, uri);
                if (csvViewIntent != null) {
                    // Only the notification's copy of the view intent carries this extra. The
                    // intent started directly below does not.
                    csvViewIntent.putExtra("notification", true);
                }
                Intent shareIntent = NotificationHelper.createShareIntent(activity, uri, startDate, endDate);
                if (csvViewIntent != null || shareIntent != null) {
                    // The channel is created first because the builder refers to it by id.
                    NotificationHelper.createMiscellaneousChannel(activity);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "miscellaneous-notification");
                    builder.setSmallIcon(2131231283);
                    builder.setOngoing(false);
                    builder.setAutoCancel(false);
                    builder.setLargeIcon(null);
                    builder.setShowWhen(false);
                    builder.setLocalOnly(true);
                    builder.setColor(-10027264);
                    builder.setContentTitle(activity.getString(2131887233, String.valueOf(AppUtils.daysBetween(startDate.getMillis(), endDate.getMillis())), activity.getString(2131886396)));
                    builder.setContentText(activity.getString(2131887230));
                    Intent primaryIntent = csvViewIntent != null ? csvViewIntent : shareIntent;
                    // A tap opens the view intent, or the share intent when there is no view
                    // intent. The request codes 57 and 56 keep the two pending intents distinct.
                    builder.setContentIntent(PendingIntent.getActivity(activity, 57, primaryIntent, 201326592));
                    // The share action is added only when both intents exist; with one intent, the
                    // tap already opens it.
                    if (shareIntent != null && csvViewIntent != null) {
                        NotificationCompat.Action openAction = new NotificationCompat.Action(2131231452, activity.getString(2131886434), PendingIntent.getActivity(activity, 56, shareIntent, 201326592));
                        builder.addAction(openAction);
                    }
                    // Notification id 2 is fixed, so a new export replaces the previous
                    // notification.
                    NotificationManagerCompat.from(activity).notify(2, builder.build());
                }
            }
            // Recorded only on success, after the notification and before the viewer starts.
            PremiumGate.recordExport();
            fragment.getActivity().startActivity(intent);
            fragment.dismiss();
        }

        /**
         * Counts one progress step per reportProgress call, and is skipped after cancellation or
         * detach.
         */
        @Override
        public final void onProgressUpdate(Object[] objArr)
        {
            if (callback != null && !isCancelled())
            {
                ExportFragment exportFragment = (ExportFragment)callback.target;

                if (!exportFragment.isAdded())
                {
                    return;
                }

                exportFragment.advanceProgress();
            }
        }
    }
}
