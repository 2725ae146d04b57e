/*
 * Runs device-side updates from a bundle of boolean flags and widget id arrays: widgets, reminder
 * and permanent notifications, the reminder popup and scheduled jobs. An instance registers an
 * AppState listener and waits until a signed-in session is ready. It then posts a
 * PeripheryRunnable to its own HandlerThread. If the session is missing or setup fails, it calls
 * stop, which drops the listener and quits the thread, and then calls the callback. The static
 * handleAction reads each flag and performs the matching step in a fixed order. Two static methods
 * schedule the periodic job service and a one-off run of it.
 */
package app.alarm;

import app.notification.NotificationHelper;
import app.notification.ReminderHelper;

import androidx.core.app.NotificationManagerCompat;

import bratevel.PeripheryRunnable;

import app.factory.RefPaths;

import app.handlers.AppSession;
import app.handlers.AppState;
import app.handlers.AuthStateListener;

import database.AppComponent;

import app.widgets.WidgetUpdater;

import com.google.firebase.database.DataSnapshot;

import analytics.Analytics;

import grouping.DataGrouping;

import data.Database;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;
import com.valrato.water.alarm.services.PeripheryUpdatePeriodicJobService;
import com.valrato.water.alarm.ui.DrinkReminderPopupActivity;
import e.CrashLogger;
import com.google.firebase.auth.FirebaseUser;

public final class PeripheryUpdater {

    /**
     * The listener calls onDone when the session is missing or thread setup fails. start calls it
     * directly when it cannot run or is already started.
     */
    public interface Callback {

        void onDone();

    }

    /**
     * Set from AppState once the listener sees a ready, signed-in session.
     */
    public AppSession session;
    /**
     * Created for each run, then quit and interrupted in stop.
     */
    public HandlerThread updaterThread;
    public final Bundle extras;
    /**
     * Holds the application context rather than the caller's, so no activity is kept alive. stop
     * clears it.
     */
    public Context appContext;
    public String userKey;
    /**
     * Makes a second start report done at once. stop resets it to false.
     */
    public boolean started;
    /**
     * Set to null after the failure paths call onDone, so those paths report at most once.
     */
    public Callback callback;

    public PeripheryUpdater(Bundle bundle) {
        started = false;
        updaterThread = null;
        appContext = null;
        userKey = null;
        session = null;
        callback = null;
        extras = bundle;
    }

    /**
     * Needs a non-null context and a non-empty key. If either is missing, or the updater is
     * already started, cb.onDone runs synchronously and no listener is registered.
     */
    public final void start(Context context, String userKey, Callback cb) {
        if (started) {
            cb.onDone();
            return;
        }
        if (context != null && !TextUtils.isEmpty(userKey)){
            started = true;
            appContext = context.getApplicationContext();
            // The listener key joins the caller key and a new push key with "-", so each run
            // gets its own registration.
            this.userKey = RefPaths.begin(userKey, "-").
                append(AppComponent.rootRef().push().getKey()).toString();
            callback = cb;
            // The listener is registered under the combined key so that both the listener itself
            // and stop can remove it by that key.
            AppState.addListener(this.userKey, new AuthStateListener() {

                @Override
                public void onReady() {
                    // A state that is not ready, or ready without a signed-in session, falls
                    // through to the cleanup below.
                    if (AppState.isReady()) {
                        if (AppState.isSignedIn() && AppState.hasSession() && AppState.isReady()) {
                            session = AppState.getSession();
                            // The listener is removed before any work starts, so a later user
                            // change, which calls onReady again, cannot post the runnable twice.
                            AppState.removeListener(PeripheryUpdater.this.userKey);
                            // stop may have run in the meantime, which clears started, appContext
                            // and userKey. In that case nothing is posted and the callback is not
                            // called here.
                            if (started && appContext != null && PeripheryUpdater.this.userKey != null && callback != null) {
                                try {
                                    // The key only names the thread, for example "PeripheryUpdater
                                    // [user1-abc]", with "empty" used as a fallback.
                                    String threadKey = TextUtils.isEmpty(PeripheryUpdater.this.userKey) ? "empty" : PeripheryUpdater.this.userKey;
                                    updaterThread = (new HandlerThread((new StringBuilder()).
                                        append("PeripheryUpdater [").append(threadKey).append("]").toString()));
                                    // The thread must be started before getLooper, which waits
                                    // until the looper exists. The handler then runs the posted
                                    // work on that thread instead of the caller's.
                                    updaterThread.start();
                                    Looper looper = updaterThread.getLooper();
                                    Handler handler = new Handler(looper);
                                    // The runnable receives this updater and runs on the updater
                                    // thread.
                                    Runnable runnable = new PeripheryRunnable(PeripheryUpdater.this, 11);
                                    handler.post(runnable);
                                    return;
                                } catch (Exception exception) {
                                    CrashLogger.logException(exception);
                                    stop();
                                    if (callback != null) {
                                        callback.onDone();
                                    }
                                    callback = null;
                                }
                                return;
                            }
                            return;
                        }
                    }
                    // When the state is not ready or there is no session, the listener is dropped,
                    // the fields are reset and done is reported, so the caller is not left
                    // waiting.
                    AppState.removeListener(PeripheryUpdater.this.userKey);
                    stop();
                    if(callback != null) callback.onDone();
                    callback = null;
                }

                @Override
                public void onUserChanged() {
                    onReady();
                }

                @Override
                public void onDataChanged(DataSnapshot snapshot) {

                }

                @Override
                public void onSignedIn(FirebaseUser user) {

                }

                @Override
                public void onSignedOut(FirebaseUser user) {

                }
            });
            return;
        }
            // Reached for a null context or an empty key.
            cb.onDone();
    }
    /**
     * Resets the updater so it can start again. session, extras and callback are left as they are.
     */
    public final void stop() {

        // The key is empty or null when start never registered a listener.
        if (!TextUtils.isEmpty(userKey)) {
            AppState.removeListener(userKey);
        }
        // quit drops any messages not yet handled. interrupt then wakes the thread if it is
        // blocked.
        if (updaterThread != null) {
            updaterThread.quit();
            updaterThread.interrupt();
        }
        appContext = null;
        userKey = null;
        started = false;
    }
    /**
     * After the reminder settings were stored: the next reminder, the permanent notification and
     * the widgets are set from them (nothing without a signed-in session).
     */
    public static void onReminderSettingsSaved(Context context) {
        Bundle extras = new Bundle();
        extras.putBoolean("SCHEDULE_DRINK_REMINDER", true);
        extras.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
        extras.putBoolean("UPDATE_ALL_WIDGETS", true);
        handleAction(context, extras, AppState.getInstance());
    }

    /**
     * Does nothing if any argument is null or the session has no grouping. The steps run in order:
     * widgets, reminder notification and popup, mute toggle, permanent notification, reminder
     * schedule, periodic job. An exception in one step skips all the steps after it.
     */
    public static void handleAction(Context context, Bundle bundle, AppSession session) {
       if (context == null || bundle == null || session == null)
       return;

         try {
             System.currentTimeMillis();
             boolean scheduleReminder = bundle.getBoolean("SCHEDULE_DRINK_REMINDER", false);

             boolean schedulePermaUpdate = bundle.getBoolean("SCHEDULE_PERMA_DATA_UPDATE", false);

             boolean updateAllWidgets = bundle.getBoolean("UPDATE_ALL_WIDGETS", false);

             boolean showDrinkNotification = bundle.getBoolean("SHOW_DRINK_NOTIFICATION", false);

             boolean updatePermaNotification = bundle.getBoolean("UPDATE_PERMA_NOTIFICATION", false);

             boolean toggleMute = bundle.getBoolean("TOGGLE_MUTE_NOTIFICATION", false);

             // Each widget type's id array is optional, and a missing key gives null.
             int[] oneCupIds = bundle.getIntArray("onecup.appwidgetids");
             int[] pieIds = bundle.getIntArray("pie.appwidgetids");
             int[] proPieIds = bundle.getIntArray("propie.appwidgetids");
             int[] flipperIds = bundle.getIntArray("flipper.appwidgetids");

             DataGrouping grouping = session.getGrouping();
             if (grouping != null) {
                 // UPDATE_ALL_WIDGETS takes precedence. The id arrays are used only when it is
                 // false and at least one of them is present.
                 if (updateAllWidgets)
                     WidgetUpdater.updateAll(context, session, grouping);
                 else if (oneCupIds != null || pieIds != null || proPieIds != null || flipperIds != null)
                     WidgetUpdater.updateByIds(context, session, grouping, oneCupIds, pieIds, proPieIds, flipperIds);
                 if (showDrinkNotification) {
                     NotificationHelper.showReminderNotification(context, session, grouping);
                     // Below Android 10 the reminder may also open a popup activity
                     if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                             && ReminderSettings.getShowPopupSafely(session.getReminderSettings())
                             && ReminderSettings.getUseReminderSafely(session.getReminderSettings())) {
                         // The popup is skipped when the second reminder settings report reminders
                         // off at the start of the grouping's schedule, read after the refresh.
                         ReminderSettings2 reminderSettings2 = session.getReminderSettings2();
                         grouping.refresh();
                         if (!ReminderSettings2.isReminderOffByTime(reminderSettings2, grouping.schedule.getStart())) {
                             Analytics analytics = Analytics.getInstance(context);
                             ReminderSettings reminderSettings = session.getReminderSettings();
                             Bundle eventParams = new Bundle();
                             analytics.addSettingsParams(eventParams, reminderSettings);
                             Analytics.logEvent("drink_popup_show");
                             Intent popupIntent = new Intent(context, DrinkReminderPopupActivity.class);
                             // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                             // context that is not an activity.
                             popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                             context.startActivity(popupIntent);
                         }
                     }
                 }
                 if (toggleMute) {
                     // Flips the stored mute flag and logs the new value. It then sets the value
                     // on the in-memory settings when they exist and writes it to the mute child
                     // of the notification node.
                     boolean muteReminder = !ReminderSettings.getMuteReminderSafely(session.getReminderSettings());
                     Analytics analytics = Analytics.getInstance(context);
                     Bundle eventParams = new Bundle();
                     eventParams.putBoolean("mute_drink_noti", muteReminder);
                     analytics.logEvent("perma_noti_toggle_mute", eventParams);
                     if (session.getReminderSettings() != null) {
                         session.getReminderSettings().setMuteReminder(muteReminder);
                     }
                     Database.notificationRef().child("mute").setValue(muteReminder);
                 }
                 // After a mute toggle the permanent notification is redrawn as well, or cancelled
                 // when status info is off.
                 if (toggleMute || updatePermaNotification) {
                     if (ReminderSettings.getShowStatusInfoSafely(session.getReminderSettings()))
                         NotificationHelper.showPermanentNotification(context, session, grouping);
                     else {
                         NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                         notificationManagerCompat.cancel(null, 1);
                     }
                 }
                 // The grouping is refreshed before nextNotification is read, so scheduling uses
                 // its current state.
                 if (scheduleReminder) {
                     grouping.refresh();
                     ReminderHelper.scheduleReminder(grouping.nextNotification, context);
                 }
                 if (schedulePermaUpdate) {
                     ComponentName componentName = new ComponentName(context, PeripheryUpdatePeriodicJobService.class);
                     // Job id 12466 with a period of 0x1b7740 ms, which is 1,800,000 ms or 30
                     // minutes. The job is persisted so it survives a reboot.
                     JobInfo.Builder builder = new JobInfo.Builder(12466, componentName);
                     builder.setPeriodic(0x1b7740L);
                     builder.setPersisted(true);
                     JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
                     if (jobScheduler != null) {
                         // Cancelling first replaces any job already scheduled under this id.
                         jobScheduler.cancel(12466);
                         jobScheduler.schedule(builder.build());
                     }
                 }
             }
         } catch (Exception exception) {
             // Exceptions are logged and not rethrown, so callers never see a failure.
             CrashLogger.logException(exception);
         }
    }
    /**
     * Schedules a one-off run of the same job service 5 to 10 seconds from now. Its id, 12467,
     * differs from the periodic job's, so that job is not replaced. Cancelling first restarts the
     * window on repeated calls.
     */
    public static void scheduleDelayedUpdate(Context context) {
        ComponentName componentName = new ComponentName(context, PeripheryUpdatePeriodicJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(12467, componentName).
            setMinimumLatency(5000L).setOverrideDeadline(10000L);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
        if (jobScheduler != null) {
            jobScheduler.cancel(12467);
            jobScheduler.schedule(builder.build());
        }
    }

}
