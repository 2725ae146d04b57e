/*
 * Drives a paged widget whose current page per widget id is stored in AppSettings. Page changes
 * come from select-page and next-page broadcasts, and a launcher resize broadcast is turned into
 * an options change. Each path records any new page first and then hands the single id, or the
 * list of ids, to PeripheryUpdater under a flipper key. Each path also holds the broadcast open
 * with goAsync until the updater's callback finishes it.
 */
package com.valrato.water.alarm.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import analytics.Analytics;
import app.alarm.PeripheryUpdater;

import settings.AppSettings;

public class HydrocoachViewFlipperAppWidgetProvider extends AppWidgetProvider {
    public static final int ALL_PROGRESS_BARS = 0;

    static {
        Analytics.init("HydrocoachViewFlipperAppWidgetProvider");
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Only the widget whose size changed is re-rendered, not every flipper widget.
        final BroadcastReceiver.PendingResult result = goAsync();
        Bundle args = new Bundle();
        args.putIntArray("flipper.appwidgetids", new int[]{appWidgetId});
        PeripheryUpdater scheduler = new PeripheryUpdater(args);
        scheduler.start(context, "ViewFlipperWidgetProvider.OPTIONS_CHANGED", new PeripheryUpdater.Callback() {
            @Override
            public void onDone() {
                result.finish();
            }
        });
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // -1 marks the page as cleared; the next-page path later wraps any negative stored
            // page back to 0.
            AppSettings.get(context).setPage(appWidgetId, -1);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts, such as update and
        // delete, before the custom actions are checked.
        super.onReceive(context, intent);

        if (intent.getAction() != null) {
            if (!TextUtils.isEmpty(intent.getAction())) {

                // This resize broadcast carries the cell spans in its own extras instead of the
                // standard option bundle.
                if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Each extra defaults to 0, so if any one of them is missing the positive
                    // check below fails and the broadcast is ignored.
                    int appWidgetId = intent.getIntExtra("widgetId", 0);
                    int widgetSpanX = intent.getIntExtra("widgetspanx", 0);
                    int widgetSpanY = intent.getIntExtra("widgetspany", 0);

                    if (appWidgetId > 0 && widgetSpanX > 0 && widgetSpanY > 0) {
                        // resize broadcast reports cell spans; convert them to an approximate size per cell
                        Bundle newOptions = new Bundle();
                        // For example, spans of 3 by 2 give a width of 3*74 = 222 and a height of
                        // 2*74 = 148; min and max are set equal because only one size is known.
                        newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, (int) (widgetSpanY * 74.0f));
                        newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, (int) (widgetSpanX * 74.0f));
                        newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, (int) (widgetSpanY * 74.0f));
                        newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, (int) (widgetSpanX * 74.0f));

                        // This call starts its own goAsync. A resize action cannot match the page
                        // actions below, so goAsync is not called twice for one broadcast.
                        onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
                    }
                }

                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);

                // handle switching of pages
                final String SELECT_PAGE_ACTION = "hydrocoach.action.SELECT_PAGE";
                final String NEXT_PAGE_ACTION = "hydrocoach.action.NEXT_PAGE";
                if (intent.getAction().equals(SELECT_PAGE_ACTION)) {
                    int pageToSelect = intent.getIntExtra("page_to_select", -1);
                    // Only pages 0 to 2 are accepted. Any other value returns without saving a
                    // page or starting an update, and a missing extra gives -1, which is also
                    // rejected.
                    if (pageToSelect < 0 || pageToSelect > 2) {
                        return;
                    }

                    // The page is stored before the update starts, so the update runs after the
                    // new value is saved.
                    AppSettings.get(context).setPage(appWidgetId, pageToSelect);
                    final BroadcastReceiver.PendingResult result = goAsync();
                    Bundle args = new Bundle();
                    args.putIntArray("flipper.appwidgetids", new int[]{appWidgetId});
                    PeripheryUpdater scheduler = new PeripheryUpdater(args);
                    scheduler.start(context, "ViewFlipperWidgetProvider.SELECT_PAGE", new PeripheryUpdater.Callback() {
                        @Override
                        public void onDone() {
                            result.finish();
                        }
                    });
                } else if (intent.getAction().equals(NEXT_PAGE_ACTION)) {
                    AppSettings prefs = AppSettings.get(context);
                    // The page advances and wraps around. Page 2 becomes 3, which is reset to 0,
                    // and the cleared marker -1 becomes 0, so the cycle is 0, 1, 2, 0.
                    int nextPage = prefs.getPage(appWidgetId) + 1;
                    if (nextPage < 0 || nextPage > 2) {
                        nextPage = 0;
                    }
                    prefs.setPage(appWidgetId, nextPage);
                    final BroadcastReceiver.PendingResult result = goAsync();
                    Bundle args = new Bundle();
                    args.putIntArray("flipper.appwidgetids", new int[]{appWidgetId});
                    PeripheryUpdater scheduler = new PeripheryUpdater(args);
                    scheduler.start(context, "ViewFlipperWidgetProvider.NEXT_PAGE", new PeripheryUpdater.Callback() {
                        @Override
                        public void onDone() {
                            result.finish();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A plain update renders all the given ids in one PeripheryUpdater run, unlike the
        // single-id paths above.
        final BroadcastReceiver.PendingResult result = goAsync();
        Bundle args = new Bundle();
        args.putIntArray("flipper.appwidgetids", appWidgetIds);
        PeripheryUpdater scheduler = new PeripheryUpdater(args);
        scheduler.start(context, "ViewFlipperWidgetProvider.ON_UPDATE", new PeripheryUpdater.Callback() {
            @Override
            public void onDone() {
                result.finish();
            }
        });
    }
}
