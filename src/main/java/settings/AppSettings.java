package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The app's local settings in the preference file "hydro_coach_pref_v4", the file the preference
 * screens write to. Some values are cached in public fields that callers fill lazily from
 * {@link #preferences} and write back themselves.
 */
public final class AppSettings {

    /** Name of the app's preference file. */
    public static final String PREFERENCES_NAME = "hydro_coach_pref_v4";

    /**
     * Guarded by the class lock in getInstance.
     */
    private static AppSettings instance;

    /** The preference file; {@link #prefs} and {@link #sharedPreferences} are the same object. */
    public final SharedPreferences preferences;
    public final SharedPreferences prefs;
    public final SharedPreferences sharedPreferences;

    /** Cached "favoriteCupColors": favourite cup colors as decimal ARGB strings. */
    public Set<String> favoriteCupColors;
    /** Cached "reverseDiaryDrinksSortOrder": the diary lists drinks oldest first. */
    public Boolean reverseDiaryDrinksSortOrder;
    /** Cached "localManualDrinkInputTodayCount": manual drink inputs on the current day. */
    public Integer manualDrinkInputTodayCount;
    /** Cached "localManualDrinkInputCount": manual drink inputs ever made. */
    public Integer manualDrinkInputCount;
    /** Cached "permaNotiChannelImportanceBugFixed": the old permanent channel was recreated. */
    public Boolean permaChannelFixed;
    /** Cached "proLaunchCount": times the paywall was opened. */
    public Integer proLaunchCount;
    /** Cached "proDiscountLaunchCount": times the discount paywall was opened. */
    public Integer discountLaunchCount;
    /** Cached "begin%sCheckoutTotalCount" by sku: checkouts started for that sku. */
    public HashMap<String, Integer> beginCheckoutTotalCounts;

    /** Edits not yet written to the file; see {@link #apply()}. */
    private SharedPreferences.Editor pendingEdits;

    private AppSettings(Context context) {
        // The application context, so the process-wide instance keeps no activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        prefs = preferences;
        sharedPreferences = preferences;
    }

    /** The process-wide settings. */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            // Created once; the contexts of later calls are ignored.
            instance = new AppSettings(context);
        }
        return instance;
    }

    /** Same as {@link #getInstance(Context)}. */
    public static AppSettings get(Context context) {
        return getInstance(context);
    }

    /** Same as {@link #getInstance(Context)}. */
    public static AppSettings from(Context context) {
        return getInstance(context);
    }

    /**
     * One editor collects edits until apply(), and the object's lock guards it.
     */
    private synchronized SharedPreferences.Editor edit() {
        if (pendingEdits == null) {
            pendingEdits = preferences.edit();
        }
        return pendingEdits;
    }

    /** Writes the pending edits to the preference file in the background. */
    public synchronized void apply() {
        if (pendingEdits != null) {
            // apply() writes in the background. The editor is dropped so that the next edit starts
            // afresh.
            pendingEdits.apply();
            pendingEdits = null;
        }
    }

    /** Drops the cached values, so that they are read from the file again. */
    public synchronized void reload() {
        // Pending edits stay. Values a caller cached but did not write back are lost.
        favoriteCupColors = null;
        reverseDiaryDrinksSortOrder = null;
        manualDrinkInputTodayCount = null;
        manualDrinkInputCount = null;
        permaChannelFixed = null;
        proLaunchCount = null;
        discountLaunchCount = null;
        beginCheckoutTotalCounts = null;
    }

    // ---- notification sound

    /** Whether reminders play the sound the user picked instead of the app's own. */
    public boolean isCustomSoundEnabled() {
        return preferences.getBoolean("use_custom_sound", false);
    }

    /** The picked notification sound's URI, or null. */
    public String getCustomSoundUri() {
        return preferences.getString("ring_tone_path", null);
    }

    // ---- engagement

    /** How many times the user changed their drinks; re-engagement is shown only while it is 0. */
    public int getEngagementCount() {
        return preferences.getInt("engagementCount", 0);
    }

    /** Records a change the user made to their data: raises the engagement count by one. */
    public synchronized void markModified() {
        // Read and write happen under the lock, and apply() updates the in-memory values at once,
        // so two calls in a row count 2.
        edit().putInt("engagementCount", getEngagementCount() + 1);
        apply();
    }

    /** Records the time the first-use flow was finished; a later call keeps the first time. */
    public synchronized void markFirstUse() {
        // The first call's time is kept, because later calls find the key.
        if (!preferences.contains("firstUseTime")) {
            edit().putLong("firstUseTime", System.currentTimeMillis());
            apply();
        }
    }

    // ---- reminder popup

    /** Snoozes in a row of the current reminder. */
    public int getSnoozeCount() {
        return preferences.getInt("snoozeCount", 0);
    }

    /**
     * Each setter applies at once; no batching across calls.
     */
    public synchronized void setSnoozeCount(int count) {
        edit().putInt("snoozeCount", count);
        apply();
    }

    // ---- paywalls

    /** Times the paywall was opened. */
    public int getProLaunchCount() {
        // Read once; a later write through another path is not seen until reload().
        if (proLaunchCount == null) {
            proLaunchCount = preferences.getInt("proLaunchCount", 0);
        }
        return proLaunchCount;
    }

    /** Times the discount paywall was opened. */
    public int getProDiscountLaunchCount() {
        if (discountLaunchCount == null) {
            discountLaunchCount = preferences.getInt("proDiscountLaunchCount", 0);
        }
        return discountLaunchCount;
    }

    /** Launch counter that the discount paywall raises each time it opens. */
    public int getLaunchCount() {
        return preferences.getInt("launchCount", 0);
    }

    public synchronized void setLaunchCount(int count) {
        edit().putInt("launchCount", count);
        apply();
    }

    /** Checkouts started for the sku, e.g. "pro_upgrade" under "beginpro_upgradeCheckoutTotalCount". */
    public int getBeginCheckoutTotalCount(String sku) {
        // Filled lazily, one sku at a time.
        if (beginCheckoutTotalCounts == null) {
            beginCheckoutTotalCounts = new HashMap<>();
        }
        Integer count = beginCheckoutTotalCounts.get(sku);
        if (count == null) {
            // A null sku reads the key "beginnullCheckoutTotalCount".
            count = preferences.getInt(String.format("begin%sCheckoutTotalCount", sku), 0);
            beginCheckoutTotalCounts.put(sku, count);
        }
        return count;
    }

    // ---- partner connections

    /** The partner's OAuth access token, or null when not connected. */
    public String getAccessToken(String partnerId) {
        return preferences.getString(partnerId + "_oauth_access_token", null);
    }

    /** The user's id at the partner, or null when not connected. */
    public String getUserId(String partnerId) {
        return preferences.getString(partnerId + "_oauth_user_id", null);
    }

    /** Whether the user enabled the partner's transaction type (e.g. 10 read, 11 write drinks). */
    public boolean isTransactionTypeEnabled(String partnerId, int transactionType) {
        // The key is "<partnerId>_<type>_transaction_enabled"; type 10 gives
        // "<partnerId>_10_transaction_enabled".
        return preferences.getBoolean(partnerId + "_" + transactionType + "_transaction_enabled", false);
    }

    public synchronized void setTransactionTypeEnabled(String partnerId, int transactionType, boolean enabled) {
        edit().putBoolean(partnerId + "_" + transactionType + "_transaction_enabled", enabled);
        apply();
    }

    // ---- home-screen widgets

    /** The cup of a one-cup widget, "-1" for none. */
    public String getCupId(int appWidgetId) {
        // The default is the string "-1", not a number.
        return preferences.getString("widget_" + appWidgetId + "_cup_id", "-1");
    }

    public synchronized void setCupId(int appWidgetId, String cupId) {
        edit().putString("widget_" + appWidgetId + "_cup_id", cupId);
        apply();
    }

    /** Same as {@link #setCupId(int, String)}. */
    public void setWidgetValue(int appWidgetId, String cupId) {
        setCupId(appWidgetId, cupId);
    }

    /** The cups of a three-cup (pro pie) widget in their order; empty for none. */
    public List<String> getCupIds(int appWidgetId) {
        ArrayList<String> cupIds = new ArrayList<>();
        String joined = preferences.getString("widget_" + appWidgetId + "_cup_ids", null);
        // Covers both a missing key and an empty string.
        if (!TextUtils.isEmpty(joined)) {
            // Cup ids must not contain commas; "a,,b" gives an empty id in the middle.
            for (String cupId : joined.split(",")) {
                cupIds.add(cupId);
            }
        }
        return cupIds;
    }

    /** Saves the cups comma-separated; null clears them. */
    public synchronized void setCupIds(int appWidgetId, List<String> cupIds) {
        // null removes the key. An empty list stores "", which reads back as an empty list too.
        if (cupIds == null) {
            edit().remove("widget_" + appWidgetId + "_cup_ids");
        } else {
            edit().putString("widget_" + appWidgetId + "_cup_ids", TextUtils.join(",", cupIds));
        }
        apply();
    }

    /** Same as {@link #setCupIds(int, List)}. */
    public void setProPieWidgetValue(int appWidgetId, List<String> cupIds) {
        setCupIds(appWidgetId, cupIds);
    }

    /** The page (0 to 2) a flipper widget shows; 0 when none is saved, -1 after removal. */
    public int getPage(int appWidgetId) {
        return preferences.getInt("widget_" + appWidgetId + "_page", 0);
    }

    public synchronized void setPage(int appWidgetId, int page) {
        edit().putInt("widget_" + appWidgetId + "_page", page);
        apply();
    }
}
