/*
 * Re-renders pie widgets by passing the ids to PeripheryUpdater under a pie key. It keeps the
 * broadcast alive with goAsync until the updater's callback finishes it, and it keeps no
 * per-widget settings of its own.
 */
package com.valrato.water.alarm.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

import analytics.Analytics;
import app.alarm.PeripheryUpdater;

public class HydrocoachPieAppWidgetProvider extends AppWidgetProvider {
    static {
        Analytics.init("HydrocoachPieAppWidgetProvider");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final BroadcastReceiver.PendingResult result = goAsync();
        Bundle args = new Bundle();
        // The bundle key tells PeripheryUpdater which widget family these ids belong to.
        args.putIntArray("pie.appwidgetids", appWidgetIds);
        PeripheryUpdater scheduler = new PeripheryUpdater(args);
        scheduler.start(context, "PieWidgetProvider.ON_UPDATE", new PeripheryUpdater.Callback() {
            @Override
            public void onDone() {
                // Finishing here releases the broadcast that goAsync held open.
                result.finish();
            }
        });
    }
}
