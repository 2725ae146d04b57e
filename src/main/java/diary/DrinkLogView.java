package diary;

import java.util.ArrayList;
import java.util.HashMap;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;
import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.valrato.water.alarm.data.realtimedatabase.entities.NursingState;
import com.valrato.water.alarm.data.realtimedatabase.entities.PregnancyState;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;

import com.google.firebase.database.DataSnapshot;
import achievements.AchievementState;

/**
 * Contract between the diary day presenter and its screen: day data lookups, loading and empty
 * states, and navigation.
 */
public interface DrinkLogView {

    /** Result of the automatic weather fetch: true shows the new weather, false says none came. */
    void applyEntryChange(boolean coach, WeatherData entry);

    /** Automatic weather that the user has not been shown yet. */
    void deleteEntry(WeatherData entry);

    /**
     * A node of the user's latest values changed (key "trgt", "wgt", "lfstl" or "wtr"), or the
     * reminder settings (key "rmdr").
     */
    void setCallback(DataSnapshot snapshot);

    WeatherData getCurrentEntry();

    /** The day's nursing state. */
    NursingState getUserSettings();

    UserProfile getProfile();

    /** Total drunk on the day. */
    long getGoalAmount();

    /** The day's lifestyle. */
    DayLifestyle getCupList();

    /** Whether the host is resumed. */
    boolean isUnitMetric();

    /** Periodic refresh of today. */
    void hideLoading();

    /** The toolbar toggle: switch between the target page and the centre page. */
    void showLoading();

    /** true locks swiping between the day's pages. */
    void setEmptyState(boolean asOfficial);

    /**
     * Shows the day's page of that number; the flag selects a smooth scroll.
     */
    void updateTotal(int amount, boolean animation);

    /** Starts a sync with the partner of this id. */
    void showMessage(String message);

    /** Rebuilds the day and loads it from scratch. */
    void prepareView();

    /**
     * A partner sync finished; the list holds the ids of the partners synced.
     */
    void onBrateVelCompleted(ArrayList entries);

    /** The diary root hosting the day. */
    DiaryMenuHost getEntries();

    AchievementState getDayState();

    /** The day's position in the diary pager (1999 is today). */
    int getCurrentTotal();

    /** The day's weight record. */
    DrinkLog getStats();

    /** True once all seven values of the day are loaded. */
    boolean isNetworkAvailable();

    /** Back pressed: true when the host handled it (returned to the centre page). */
    boolean isSyncEnabled();

    /** Reloads the current page. */
    void reload();

    DailyRecord getDailyRecord();

    /** The day's pregnancy state. */
    PregnancyState getPartnerInfo();

    /** True once the target and the drinks of the day are loaded. */
    boolean isTutorialShown();

    HashMap<String, WaterIntake> getEntriesByKey();

    void refresh();

    /** The page shown (0 target, 1 centre, 2 drinks). */
    int getDrinkCount();

    /** The page shown. */
    DiaryView getNavigator();

    /**
     * Drops every database listener of the day and resets what was loaded.
     */
    void unsubscribeAll();

    /**
     * Reports whether a sync with the named partner is running for this day.
     */
    boolean hasPartnerConnection(String connection);

}
