package com.valrato.water.alarm.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import java.lang.ref.WeakReference;

import app.alarm.AuthStateListenerImpl;
import app.alarm.WeightIntentHandler;
import app.handlers.AppState;
import app.handlers.AuthStateListener;

/**
 * Runs one weight request ({@link WeightIntentHandler}: hydrillo.action.CREATE/UPDATE/DELETE_WEIGHT
 * with weightcrud.* extras) per start: once the session is ready the request is handled in the
 * background ({@link WeightIntentHandler.WeightTask}), then the service stops itself for that
 * start.
 */
public class WeightCrudService extends Service {

    public static final String TAG = "WeightCrudService";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || intent.getAction() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final WeightIntentHandler handler = new WeightIntentHandler(intent);
        // The start id gives each start its own listener tag, so concurrent requests register
        // apart.
        handler.tag = TAG + "-" + startId;
        // Only a weak reference to the application context: the handler keeps no strong link to
        // this service.
        handler.contextRef = new WeakReference<>(getApplicationContext());
        handler.pendingResult = null;
        // The request itself runs later from the listener, once the session is ready; this method
        // only registers it.
        final AuthStateListenerImpl request = new AuthStateListenerImpl(handler);
        AppState.addListener(handler.tag, new AuthStateListener() {
            @Override
            public void onReady() {
                request.onReady();
                // The weight task runs on AsyncTask's serial executor, so this stop runs after it.
                AsyncTask.SERIAL_EXECUTOR.execute(() -> stopSelf(startId));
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
            public void onSignedOut(FirebaseUser lastUser) {
            }
        });
        // Not sticky: if the process dies before the session is ready, this request is not
        // redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
