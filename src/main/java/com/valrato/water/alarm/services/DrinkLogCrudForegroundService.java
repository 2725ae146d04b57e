package com.valrato.water.alarm.services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.alarm.DrinkLogCrudIntent;
import app.notification.NotificationHelper;

/**
 * The foreground form of {@link DrinkLogCrudService}, started from the background on Android 8.0
 * and later: it shows the app's ongoing "working" notification while its drink requests run, and
 * stops itself when the last one is done.
 */
public class DrinkLogCrudForegroundService extends Service {

    public static final String TAG = "DrinkLogCrudForegroundService";

    /** Id of the service's ongoing notification (0 is the reminder, 1 the permanent one). */
    public static final int NOTIFICATION_ID = 3;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A foreground-service start must reach startForeground, also when there is nothing to do.
        startForeground(NOTIFICATION_ID, NotificationHelper.createMiscellaneousNotification(this));
        // Even an empty start ends through stopWork, so the notification goes once no other start
        // is pending.
        if (intent == null || intent.getAction() == null) {
            stopWork(startId);
            return START_NOT_STICKY;
        }
        new DrinkLogCrudIntent(intent).start2(this, TAG, () -> stopWork(startId));
        // Not sticky: a killed service is not restarted, and a request that was running is not
        // redelivered.
        return START_NOT_STICKY;
    }

    /** Stops this start; the service ends (and its notification goes) once it was the last one. */
    private void stopWork(int startId) {
        // True only when startId is the latest start; an earlier request finishing leaves the
        // service and notification up.
        if (stopSelfResult(startId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The constant form exists from API 24; older releases use the boolean form, which
                // does the same.
                stopForeground(STOP_FOREGROUND_REMOVE);
            } else {
                stopForeground(true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
