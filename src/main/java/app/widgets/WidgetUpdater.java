/*
 * Renders the app's home-screen widgets as RemoteViews from one refreshed DataGrouping and the
 * session's unit system. updateAll looks up the placed ids of the four provider classes and passes
 * them to updateByIds, which refreshes the grouping, builds the shared intake / target text once
 * and pushes one view per id of each kind. Per-widget choices (the cup, the cup list and the
 * flipper page) are read from AppSettings by widget id. Click intents use the widget id as request
 * code, so widgets of one kind keep separate intents.
 */
package app.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.appwidgets.HydrocoachOneCupAppWidgetProvider;
import com.valrato.water.alarm.appwidgets.HydrocoachPieAppWidgetProvider;
import com.valrato.water.alarm.appwidgets.HydrocoachProPieAppWidgetProvider;
import com.valrato.water.alarm.appwidgets.HydrocoachViewFlipperAppWidgetProvider;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.ui.MainActivity;

import java.util.List;
import java.util.Locale;

import app.alarm.DrinkLogCrudIntent;
import app.handlers.AppSession;
import drinks.CupDrawables;
import grouping.DataGrouping;
import images.DrawableConverter;
import settings.AppSettings;
import units.AmountFormatter;
import units.UnitSystem;

/**
 * Draws the app's home-screen widgets from the session and today's progress: the one-cup widget
 * (its cup; a tap logs it), the pie and the pro pie (today's progress; a tap opens the app) and
 * the flipper (three pages of today's progress; a tap turns the page).
 */
public final class WidgetUpdater {

    /** Caller codes of requests and screens started from the widgets. */
    public static final int CALLER_ONE_CUP = 20;
    /**
     * The pie and pro-pie codes reach MainActivity.createWidgetIntent through openApp; the one-cup
     * code goes there when the widget has no cup, or otherwise into the drink create request.
     */
    public static final int CALLER_PIE = 21;
    public static final int CALLER_PRO_PIE = 22;
    public static final int CALLER_FLIPPER = 23;

    private WidgetUpdater() {
    }

    /** Redraws every placed widget of the four kinds. */
    public static void updateAll(Context context, AppSession session, DataGrouping grouping) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Without a manager no widget ids can be looked up, so nothing is drawn.
        if (manager == null) {
            return;
        }
        // One id array per provider class keeps the kinds apart; a kind with no placed widgets
        // gives an empty array, so its loop does nothing.
        updateByIds(context, session, grouping,
                manager.getAppWidgetIds(new ComponentName(context, HydrocoachOneCupAppWidgetProvider.class)),
                manager.getAppWidgetIds(new ComponentName(context, HydrocoachPieAppWidgetProvider.class)),
                manager.getAppWidgetIds(new ComponentName(context, HydrocoachProPieAppWidgetProvider.class)),
                manager.getAppWidgetIds(new ComponentName(context, HydrocoachViewFlipperAppWidgetProvider.class)));
    }

    /** Redraws the widgets of these ids, by kind; a null array means none of that kind. */
    public static void updateByIds(Context context, AppSession session, DataGrouping grouping,
                                   int[] oneCupIds, int[] pieIds, int[] proPieIds, int[] flipperIds) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A missing session or grouping leaves every widget showing what it was last drawn with.
        if (manager == null || session == null || grouping == null) {
            return;
        }
        // Refreshed once before any widget reads intake, limit or percent, so all widgets drawn in
        // one call show the same numbers.
        grouping.refresh();
        UnitSystem unitSystem = session.getUnitSystem();
        // Built once here and used by each one-cup widget that has no cup to show.
        String progress = progressText(grouping, unitSystem);
        if (oneCupIds != null) {
            for (int id : oneCupIds) {
                manager.updateAppWidget(id, oneCupViews(context, session, unitSystem, id, progress));
            }
        }
        if (pieIds != null) {
            for (int id : pieIds) {
                // Plain concatenation: a percent of 45 shows as 45%.
                manager.updateAppWidget(id, progressViews(context, R.layout.widget_pie, grouping.percent + "%",
                        openApp(context, CALLER_PIE, id)));
            }
        }
        if (proPieIds != null) {
            for (int id : proPieIds) {
                manager.updateAppWidget(id, progressViews(context, R.layout.widget_pro_pie,
                        proPieText(context, session, unitSystem, id, grouping),
                        openApp(context, CALLER_PRO_PIE, id)));
            }
        }
        if (flipperIds != null) {
            for (int id : flipperIds) {
                // The page is stored per widget id, so two flippers can show different pages.
                manager.updateAppWidget(id, progressViews(context, R.layout.widget_view_flipper,
                        flipperPageText(AppSettings.get(context).getPage(id), grouping, unitSystem),
                        nextPage(context, id)));
            }
        }
    }

    /** "intake / target" of today. */
    private static String progressText(DataGrouping grouping, UnitSystem unitSystem) {
        AmountFormatter formatter = new AmountFormatter(unitSystem);
        return formatter.format(grouping.intake) + " / " + formatter.format(grouping.limit);
    }

    private static RemoteViews oneCupViews(Context context, AppSession session, UnitSystem unitSystem,
                                           int appWidgetId, String progress) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_one_cup);
        // The cup id is saved per widget, so each one-cup widget can show a different cup.
        Cup cup = session.getCupSize(AppSettings.get(context).getCupId(appWidgetId));
        if (cup == null) {
            // No cup chosen (or it was deleted): the widget shows the progress and opens the app.
            views.setTextViewText(R.id.text, progress);
            views.setOnClickPendingIntent(R.id.root, openApp(context, CALLER_ONE_CUP, appWidgetId));
            return views;
        }
        Bitmap icon = DrawableConverter.toBitmap(CupDrawables.forCup(context, cup, unitSystem, true));
        // When conversion yields no bitmap, the icon view keeps what the layout gives it.
        if (icon != null) {
            views.setImageViewBitmap(R.id.icon, icon);
        }
        views.setTextViewText(R.id.text,
                new AmountFormatter(unitSystem).format(Cup.getAmountWithFactorSafely(cup, unitSystem)));
        // Each widget has its own request code, so the cups of several widgets stay apart.
        views.setOnClickPendingIntent(R.id.root,
                DrinkLogCrudIntent.newDbCreateRequest(CALLER_ONE_CUP, cup.getId())
                        .createPendingIntent(context, appWidgetId));
        return views;
    }

    /** The progress, followed by the amounts of the widget's three cups that still exist. */
    private static String proPieText(Context context, AppSession session, UnitSystem unitSystem,
                                     int appWidgetId, DataGrouping grouping) {
        StringBuilder text = new StringBuilder().append(grouping.percent).append('%');
        AmountFormatter formatter = new AmountFormatter(unitSystem);
        List<String> cupIds = AppSettings.get(context).getCupIds(appWidgetId);
        if (cupIds != null) {
            for (String cupId : cupIds) {
                Cup cup = session.getCupSize(cupId);
                if (cup != null) {
                    // Example: a percent of 60 with three saved ids, one of which no longer
                    // resolves to a cup, gives 60% followed by two " | amount" parts; a null id
                    // list gives just 60%.
                    text.append(" | ").append(formatter.format(Cup.getAmountWithFactorSafely(cup, unitSystem)));
                }
            }
        }
        return text.toString();
    }

    /** Page 0 the percentage, page 1 intake / target, page 2 what is left to drink today. */
    private static String flipperPageText(int page, DataGrouping grouping, UnitSystem unitSystem) {
        AmountFormatter formatter = new AmountFormatter(unitSystem);
        switch (page) {
            case 1:
                return progressText(grouping, unitSystem);
            case 2:
                // Clamped at zero: an intake of 2500 over a limit of 2000 shows 0 rather than
                // -500.
                return formatter.format(Math.max(0L, grouping.limit - grouping.intake));
            default:
                // Every page other than 1 or 2 lands here; %% prints a literal percent sign, so 45
                // shows as 45%.
                return String.format(Locale.getDefault(), "%d%%", grouping.percent);
        }
    }

    private static RemoteViews progressViews(Context context, int layout, String text, PendingIntent onClick) {
        // All three progress layouts must contain views with the ids text and root.
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        views.setTextViewText(R.id.text, text);
        views.setOnClickPendingIntent(R.id.root, onClick);
        return views;
    }

    private static PendingIntent openApp(Context context, int caller, int appWidgetId) {
        // The widget id as request code keeps one PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same code.
        return PendingIntent.getActivity(context, appWidgetId, MainActivity.createWidgetIntent(context, caller),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The flipper's own NEXT_PAGE broadcast for this widget. */
    private static PendingIntent nextPage(Context context, int appWidgetId) {
        // Naming the flipper provider class sends the broadcast to it alone; the widget id extra
        // says which widget's page to turn.
        Intent intent = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class)
                .setAction("hydrocoach.action.NEXT_PAGE")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
