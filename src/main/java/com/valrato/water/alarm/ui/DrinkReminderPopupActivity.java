/*
 * Shows a drink reminder dialog after the app data loads, unless calculateRemaining reports
 * nothing left to drink, in which case the activity just finishes. The dialog cannot be cancelled;
 * its confirm, cancel and optional snooze buttons hand off to listener classes, and a 30-second
 * main-thread timer calls snooze if no button is pressed. The timer is cancelled on pause, on
 * destroy and at the start of snooze. snooze either counts one more snooze in AppSettings and sets
 * a one-off alarm after the reminder delay, or resets the count and reschedules the regular
 * reminder through PeripheryUpdater, then closes the activity.
 */
package com.valrato.water.alarm.ui;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.receiver.DrinkReminderReceiver;
import com.valrato.water.alarm.services.UpdatePeripheryService;

import app.alarm.PeripheryUpdater;
import app.notification.NotificationHelper;
import app.notification.ReminderHelper;
import app.ui.BaseActivity;

import calc.ReminderMath;
import analytics.Analytics;
import app.handlers.AppState;
import settings.AppSettings;

import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings;

import dialog.ConfirmClickListener;
import dialog.DismissClickListener;
import dialog.SnoozeClickListener;
import e.CrashLogger;

public class DrinkReminderPopupActivity extends BaseActivity {

    /**
     * Zero value passed as the PendingIntent request code and for the service intent's other
     * integer argument.
     */
    public static final int NO_FLAGS = 0;
    /**
     * Stays null until onDataLoaded; snooze logs analytics only when it is set.
     */
    public ReminderSettings reminderSettings = null;
    public AlertDialog dialog = null;
    public Handler handler = null;
    /**
     * Posted on the main looper by onDataLoaded; it does nothing if the activity is already
     * finishing or the app data is not loaded.
     */
    public Runnable snoozeRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isFinishing()) {
                if (AppState.isDataLoaded()) {
                    // Invokes alarm snooze in this context.
                    snooze(DrinkReminderPopupActivity.this);
                }
            }
        }
    };

    public DrinkReminderPopupActivity() {
        super(DrinkReminderPopupActivity.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataLoad();
    }

    @Override
    public void onDestroy() {
        // The timer is removed before the dialog is dismissed, so the runnable cannot snooze an
        // activity that is being destroyed.
        cancelSnoozeTimer();
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Leaving the screen stops the automatic snooze; only onDataLoaded posts a new timer.
        cancelSnoozeTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDataState();
    }

    @Override
    public void onDataLoaded() {
        final long remainingDrinkMillis = ReminderMath.calculateRemaining(AppState.getInstance().intake, AppState.getInstance().getTarget());
        reminderSettings = AppState.getInstance().getReminderSettings();
        if (remainingDrinkMillis <= 0) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notification_drink_popup_title);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(getString(R.string.notification_drink_popup_description_refill));
            // Back presses and outside taps cannot close the dialog, so it ends only through a
            // button, the timer or the activity being destroyed.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.notification_drink_popup_title), new ConfirmClickListener(this));
            builder.setNegativeButton(getString(android.R.string.cancel), new DismissClickListener(this));
            // With a repeat count of 0 only the confirm and cancel buttons are shown.
            if (ReminderSettings.getReminderRepeatCountSafely(reminderSettings) > 0) {
                builder.setNeutralButton(getString(R.string.notification_drink_popup_button_snooze), new SnoozeClickListener(this));
            }
            dialog = builder.create();
            dialog.show();
            try {
                // Cancel old timers
                if (handler != null) {
                    // Without this, a second onDataLoaded would leave the earlier runnable queued
                    // beside the new one.
                    handler.removeCallbacks(snoozeRunnable);
                }

                // Snooze automatically after 30 seconds.
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(snoozeRunnable, 30000L);
            } catch (Exception e) {
                CrashLogger.log("Trying to show AlertActivity dialog - show Popup failed");
                CrashLogger.logException(e);
            }
        }
    }

    @Override
    public void onDataLoadFailed() {
    }

    /**
     * Snoozes the drink reminder, reschedules the next reminder and finishes the activity.
     *
     * @param context the popup activity to snooze
     */
    public static void snooze(DrinkReminderPopupActivity context) {
        // Cancelling first means a manual snooze cannot be followed by the automatic one.
        context.cancelSnoozeTimer();
        if (context.reminderSettings != null) {
            final Analytics analytics = Analytics.getInstance(context);
            final Bundle params = new Bundle();
            analytics.addReminderSettings(params, context.reminderSettings);
            analytics.logEvent("drink_popup_snooze", params);
        }

        // With a repeat count of 3, stored counts 0, 1 and 2 each set a snooze alarm and become 1,
        // 2 and 3; the fourth snooze finds 3, which is not less than 3, and resets the count to 0.
        if (AppSettings.getInstance(context).getSnoozeCount() < ReminderSettings.getReminderRepeatCountSafely(context.reminderSettings)) {
            final AppSettings prefs = AppSettings.getInstance(context);
            prefs.setSnoozeCount(prefs.getSnoozeCount() + 1);
            // snooze the drink reminder Alarm
            final int remindDelaySafely = ReminderSettings.getRemindDelaySafely(context.reminderSettings);
            final PendingIntent alarmSender;
            if (Build.VERSION.SDK_INT >= 26) {
                // broadcast to DrinkReminderReceiver; immutable, as Android 12 and later require
                alarmSender = PendingIntent.getBroadcast(context, NO_FLAGS, DrinkReminderReceiver.createIntent(context), PendingIntent.FLAG_IMMUTABLE);
            } else {
                // direct intent to UpdatePeriphery service
                final Bundle data = new Bundle();
                data.putBoolean("SHOW_DRINK_NOTIFICATION", true);
                data.putBoolean("SCHEDULE_DRINK_REMINDER", true);
                alarmSender = UpdatePeripheryService.getPendingIntent(context, NO_FLAGS, NO_FLAGS, data);
            }
            // The delay is in milliseconds (prf/noti/delay, five minutes by default), so a delay
            // of 900000 sets the alarm 15 minutes from now.
            ReminderHelper.setAlarm(context, System.currentTimeMillis() + remindDelaySafely, alarmSender);
        } else {
            AppSettings.getInstance(context).setSnoozeCount(0);
        }
        // The current notification is cleared in both branches.
        NotificationHelper.cancelNotification(context);

        // reschedule the next drink reminder, unless a snooze alarm was set above: it is the same
        // alarm (request 0), which the regular time would replace.
        if (AppSettings.getInstance(context).getSnoozeCount() == 0) {
            final Bundle alarmData = new Bundle();
            alarmData.putBoolean("SCHEDULE_DRINK_REMINDER", true);
            final PeripheryUpdater scheduler = new PeripheryUpdater(alarmData);
            // With AppState ready the action runs at once on the current state; otherwise
            // PeripheryUpdater is started with this screen's name and an empty completion
            // callback.
            if (AppState.isInstanceReady()) {
                PeripheryUpdater.handleAction(context, alarmData, AppState.getInstance());
            } else {
                scheduler.start(context, context.screenName, () -> { });
            }
        }

        // Every path closes the popup.
        context.finish();
    }

    /**
     * Clearing handler makes repeated calls no-ops until onDataLoaded posts a new timer.
     */
    public final void cancelSnoozeTimer() {
        // Cancel old timers
        if (handler != null) {
            handler.removeCallbacks(snoozeRunnable);
            handler = null;
        }
    }
}
