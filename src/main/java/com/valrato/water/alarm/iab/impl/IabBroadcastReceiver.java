package com.valrato.water.alarm.iab.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that notifies a listener when a broadcast is received
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    /**
     * This may be null; in that case broadcasts are received and ignored.
     */
    private final ReceiverCallback listener;

    /**
     * Called on each received broadcast, with no intent details passed along.
     */
    public interface ReceiverCallback {
        void onBroadcast();
    }

    /**
     * Creates a new instance.
     *
     * @param listener listener to notify when a broadcast is received
     */
    public IabBroadcastReceiver(ReceiverCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcast();
        }
    }
}
