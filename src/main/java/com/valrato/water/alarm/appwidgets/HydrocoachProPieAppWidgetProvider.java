/*
 * Drives pro-pie widgets. It clears each deleted widget's stored value to null, and on update it
 * sends the ids to PeripheryUpdater under a pro-pie key. The broadcast is held open with goAsync
 * until the updater's callback finishes it.
 */
package com.valrato.water.alarm.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

import analytics.Analytics;
import app.alarm.PeripheryUpdater;

import settings.AppSettings;

public class HydrocoachProPieAppWidgetProvider extends AppWidgetProvider {
    static {
        Analytics.init("HydrocoachProPieAppWidgetProvider");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Unlike the one-cup widget, which writes "-1", this setting is reset to null.
            AppSettings.get(context).setProPieWidgetValue(appWidgetId, null);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The result is captured before start so the callback can end the broadcast once rendering
        // has completed.
        final BroadcastReceiver.PendingResult result = goAsync();
        Bundle args = new Bundle();
        args.putIntArray("propie.appwidgetids", appWidgetIds);
        PeripheryUpdater scheduler = new PeripheryUpdater(args);
        scheduler.start(context, "ProPieWidgetProvider.ON_UPDATE", new PeripheryUpdater.Callback() {
            @Override
            public void onDone() {
                result.finish();
            }
        });
    }
}
