package com.valrato.water.alarm.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

import n4.LogUtils;
import n4.ReminderScheduler;

import settings.AppSettings;

/**
 * Pro pie widget provider; its per-widget value is cleared with null rather than the "-1" the
 * one-cup widget uses.
 */
public class HydrocoachProPieAppWidgetProvider extends AppWidgetProvider {
    static {
        LogUtils.init("HydrocoachProPieAppWidgetProvider");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Clears the stored value for each removed id so a reused id starts empty.
            AppSettings.get(context).setProPieWidgetValue(appWidgetId, null);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // finish is called from the callback only, after the scheduler reports completion.
        final BroadcastReceiver.PendingResult result = goAsync();
        Bundle args = new Bundle();
        args.putIntArray("propie.appwidgetids", appWidgetIds);
        ReminderScheduler scheduler = new ReminderScheduler(args, null);
        scheduler.dispatch(context, "ProPieWidgetProvider.ON_UPDATE", new ReminderScheduler.Callback() {
            @Override
            public void onComplete(boolean success) {
                result.finish();
            }
        });
    }
}
