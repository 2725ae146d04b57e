package com.valrato.water.alarm.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.alarm.DrinkLogCrudIntent;

/**
 * Runs one drink request ({@link DrinkLogCrudIntent}: create, update or delete a drink) per start:
 * the request waits for the session and works on its own thread; when it is done, the service
 * stops itself (for this start).
 */
public class DrinkLogCrudService extends Service {

    public static final String TAG = "DrinkLogCrudService";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A restart without an intent, or a request without an action, has nothing to run: this
        // start stops at once.
        if (intent == null || intent.getAction() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // stopSelf(startId) stops only when no later start arrived, so overlapping requests keep
        // the service alive.
        new DrinkLogCrudIntent(intent).start2(this, TAG, () -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
