/*
 * Clears each deleted one-cup widget's stored value and, on update, hands the widget ids to
 * PeripheryUpdater under a one-cup key. The broadcast is kept open with goAsync until the updater
 * reports it is done, so the rendering work can finish after onUpdate returns.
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

/**
 * Home-screen widget that shows one cup; rendering runs through PeripheryUpdater off the
 * broadcast thread.
 */
public class HydrocoachOneCupAppWidgetProvider extends AppWidgetProvider {
    static {
        Analytics.init("HydrocoachOneCupAppWidgetProvider");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // "-1" is written for every deleted id, so a later widget that reuses the id starts
            // from this value rather than from the old setting.
            AppSettings.get(context).setWidgetValue(appWidgetId, "-1");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // goAsync must be called before onUpdate returns, and the PendingResult must be finished
        // exactly once; onDone does that, so the system would hold the broadcast until it timed
        // out if the updater never calls back.
        final BroadcastReceiver.PendingResult result = goAsync();
        Bundle args = new Bundle();
        args.putIntArray("onecup.appwidgetids", appWidgetIds);
        PeripheryUpdater scheduler = new PeripheryUpdater(args);
        scheduler.start(context, "OneCupWidgetProvider.ON_UPDATE", new PeripheryUpdater.Callback() {
            @Override
            public void onDone() {
                result.finish();
            }
        });
    }
}
