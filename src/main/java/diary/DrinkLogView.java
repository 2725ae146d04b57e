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

import callbacks.DayDataCallback;
import model.AchievementState;

/**
 * Contract between the diary day presenter and its screen: day data lookups, loading and empty
 * states, and navigation.
 */
public interface DrinkLogView {

    void applyEntryChange(boolean coach, WeatherData entry);

    void deleteEntry(WeatherData entry);

    void setCallback(DayDataCallback callback);

    WeatherData getCurrentEntry();

    NursingState getUserSettings();

    UserProfile getProfile();

    long getGoalAmount();

    DayLifestyle getCupList();

    boolean isUnitMetric();

    void hideLoading();

    void showLoading();

    void setEmptyState(boolean asOfficial);

    /**
     * The flag selects whether the total change is animated.
     */
    void updateTotal(int amount, boolean animation);

    void showMessage(String message);

    void prepareView();

    /**
     * Passes the day's entries to the screen for display.
     */
    void showEntries(ArrayList entries);

    DiaryMenuHost getEntries();

    AchievementState getDayState();

    int getCurrentTotal();

    DrinkLog getStats();

    boolean isNetworkAvailable();

    boolean isSyncEnabled();

    void reload();

    DailyRecord getDailyGoal();

    PregnancyState getPartnerInfo();

    boolean isTutorialShown();

    HashMap<String, WaterIntake> getEntriesByKey();

    void refresh();

    int getDrinkCount();

    DiaryView getNavigator();

    /**
     * Reports whether the named partner connection exists for this user.
     */
    boolean hasPartnerConnection(String connection);

}
