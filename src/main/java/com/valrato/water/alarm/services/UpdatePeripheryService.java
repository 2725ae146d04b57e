package com.valrato.water.alarm.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.alarm.PeripheryUpdater;

/**
 * Runs the steps of its intent's extras with a {@link PeripheryUpdater} (widgets, reminder and
 * permanent notification, mute toggle, reminder alarm, periodic update job), then stops itself
 * for that start.
 */
public class UpdatePeripheryService extends Service {

    public static final String TAG = "UpdatePeripheryService";

    /** The start of this service with the steps as extras (keys as read by PeripheryUpdater). */
    public static Intent createIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, UpdatePeripheryService.class);
        // Null extras give an intent without steps, which onStartCommand stops at once.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** {@link #createIntent} as an immutable PendingIntent with the request code and flags. */
    public static PendingIntent getPendingIntent(Context context, int requestCode, int flags, Bundle extras) {
        // PendingIntents are matched without their extras: two step sets need different request
        // codes, or FLAG_UPDATE_CURRENT replaces the earlier extras.
        return PendingIntent.getService(context, requestCode, createIntent(context, extras),
                flags | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A restart without an intent, or an intent without steps, has nothing to run.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new PeripheryUpdater(extras).start(this, TAG, () -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
