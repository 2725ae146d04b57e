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
 * Home-screen widget that shows one cup; rendering runs through ReminderScheduler off the
 * broadcast thread.
 */
public class HydrocoachOneCupAppWidgetProvider extends AppWidgetProvider {
    static {
        LogUtils.init("HydrocoachOneCupAppWidgetProvider");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Stores "-1" for each removed widget id so its saved value no longer applies if the
            // id is reused.
            AppSettings.get(context).setWidgetValue(appWidgetId, "-1");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // goAsync keeps the broadcast alive past onUpdate's return; every path must call finish or
        // the receiver is held until the system times it out.
        final BroadcastReceiver.PendingResult result = goAsync();
        Bundle args = new Bundle();
        args.putIntArray("onecup.appwidgetids", appWidgetIds);
        ReminderScheduler scheduler = new ReminderScheduler(args, null);
        scheduler.dispatch(context, "OneCupWidgetProvider.ON_UPDATE", new ReminderScheduler.Callback() {
            @Override
            public void onComplete(boolean success) {
                result.finish();
            }
        });
    }
}
