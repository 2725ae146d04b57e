package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.lifestyle.LifestyleCategory;
import drinks.CupSize;
import units.AmountConverter;
import units.AmountFormatter;
import units.UnitSystem;

/**
 * The app's event logging over Firebase Analytics, one shared instance. Events keep the names
 * and parameter keys their callers give. A caller either passes the parameters with the event,
 * {@code logEvent(name, params)}, or fills them through one of the parameter helpers
 * (addCommonParams and its other names, putReminderParams, putCupParams) and then logs the event
 * by name alone, {@code logEvent(name)}: the bundle a helper last filled on the calling thread
 * goes with that thread's next event. A bundle no helper has seen is not sent. Also the names
 * analytics gives to units and lifestyles, and the app's log tags.
 */
public final class Analytics {

    /** The value the callers log for something unknown or missing. */
    public static final String EMPTY = "empty";

    /** Android's longest log tag. */
    private static final int MAX_TAG_LENGTH = 23;

    private static final String TAG = "Analytics";

    /**
     * Created at class load; the Firebase binding is added later by getInstance(context).
     */
    private static final Analytics INSTANCE = new Analytics();

    /** The parameters a helper filled last on each thread, for that thread's next event. */
    private static final ThreadLocal<Bundle> PENDING = new ThreadLocal<>();

    /** Start times (elapsed realtime) of the timed events begun and not yet ended, by name. */
    private static final Map<String, Long> TIMED = new ConcurrentHashMap<>();

    /** Bound on the first getInstance(context); events before that are dropped. */
    private volatile FirebaseAnalytics firebase;

    private Analytics() {
    }

    /**
     * The shared instance, bound to Firebase Analytics through the context's application.
     */
    public static Analytics getInstance(Context context) {
        // Binds only once; later contexts are not looked at.
        if (context != null && INSTANCE.firebase == null) {
            // The application context keeps this process-long instance from holding on to an
            // Activity.
            Context appContext = context.getApplicationContext();
            // getApplicationContext() can return null on a context not yet attached; the context
            // itself is then used.
            INSTANCE.firebase = FirebaseAnalytics.getInstance(appContext != null ? appContext : context);
        }
        return INSTANCE;
    }

    /** Same as getInstance(context). */
    public static Analytics get(Context context) {
        return getInstance(context);
    }

    /**
     * The shared instance, for callers without a context; it logs once some caller has given a
     * context.
     */
    public static Analytics getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the event with the parameters a helper filled on this thread since its last event,
     * or without parameters.
     */
    public static void logEvent(String name) {
        // With no helper call since this thread's last event, PENDING gives null and the event
        // goes without parameters.
        INSTANCE.send(name, PENDING.get());
        // Cleared after every event, so a bundle is sent once and never rides along with a later,
        // unrelated event.
        PENDING.remove();
    }

    /** Starts timing the event (a tracked service's life); end(name) logs it. */
    public static void begin(String name) {
        // A second begin of the same name before end restarts the clock. elapsedRealtime keeps
        // counting through deep sleep and ignores wall-clock changes.
        TIMED.put(name, SystemClock.elapsedRealtime());
    }

    /**
     * Ends the timed event: logs it with "duration_ms", the time since begin(name). A name that
     * was not begun logs nothing.
     */
    public static void end(String name) {
        // remove() lets each begin end only once; a second end finds nothing and logs nothing.
        Long start = TIMED.remove(name);
        if (start == null) {
            return;
        }
        Bundle params = new Bundle();
        // Example: begun at 10 000 ms and ended at 12 500 ms gives duration_ms 2500.
        params.putLong("duration_ms", SystemClock.elapsedRealtime() - start);
        // Sent directly: this thread's pending bundle stays for its next name-only event.
        INSTANCE.send(name, params);
    }

    /** Same as logEvent(name). */
    public static void track(String name) {
        logEvent(name);
    }

    /**
     * Logs the event with the given parameters, merged in order. With none given (or null), the
     * parameters a helper filled on this thread are sent, as by logEvent(name).
     */
    public void logEvent(String name, Bundle... params) {
        Bundle merged = null;
        if (params != null) {
            for (Bundle bundle : params) {
                if (bundle != null) {
                    if (merged == null) {
                        merged = new Bundle();
                    }
                    // When bundles share a key, the later bundle's value wins.
                    merged.putAll(bundle);
                }
            }
        }
        // A call with no bundles passes an empty array, which leaves merged null and sends the
        // pending bundle.
        send(name, merged != null ? merged : PENDING.get());
        // Cleared even when explicit bundles were sent: the methods below pass the bundle
        // addCommonParams also kept as pending, which would otherwise go out again with the next
        // name-only event.
        PENDING.remove();
    }

    /**
     * Logs the goal picked on the quick goal screen: "quick_goal_selected" with goal_ml,
     * goal_formatted, unit and goal_source (the caller's code for where the amount came from),
     * plus the common parameters.
     *
     * @param amountNl the goal in nanolitres
     * @param unitId the unit system id the goal was picked in
     */
    public void logGoal(Context context, long amountNl, int unitId, int source) {
        Bundle params = new Bundle();
        // Example: 2 000 000 000 nL logs as goal_ml 2000.
        params.putLong("goal_ml", AmountConverter.Metric.toMilliliters(amountNl));
        params.putString("goal_formatted", new AmountFormatter(UnitSystem.getById(unitId)).format(amountNl));
        params.putString("unit", unitName(unitId));
        params.putInt("goal_source", source);
        // This also keeps the bundle pending; the logEvent below sends it and then clears it.
        addCommonParams(context, params);
        logEvent("quick_goal_selected", params);
    }

    /** The user shares the invite link (public profile screen): "share_link". */
    public void logShareLink(Context context) {
        logEvent("share_link", addCommonParams(context, new Bundle()));
    }

    /** The user copies the invite link (public profile screen): "copy_link". */
    public void logCopyLink(Context context) {
        logEvent("copy_link", addCommonParams(context, new Bundle()));
    }

    /** A "coming soon" notice was shown for a feature (the profile image): "feature_coming_soon". */
    public void logFeatureComingSoonShown() {
        // Name-only: carries whatever a helper last filled on this thread, or no parameters.
        logEvent("feature_coming_soon");
    }

    /** The user voted for a "coming soon" feature: "feature_coming_soon_vote". */
    public void logFeatureComingSoonVote() {
        logEvent("feature_coming_soon_vote");
    }

    /**
     * Adds the parameters every screen event carries, the screen_name of an activity context
     * (its class's simple name), and keeps the bundle for this thread's next logEvent(name).
     * A null bundle starts a new one.
     */
    public Bundle addCommonParams(Context context, Bundle params) {
        Bundle bundle = params != null ? params : new Bundle();
        // Only an Activity gives a screen_name; an application or service context adds nothing.
        if (context instanceof Activity) {
            bundle.putString("screen_name", context.getClass().getSimpleName());
        }
        // The bundle itself is kept, not a copy, so whatever the caller puts into it afterwards is
        // sent too.
        PENDING.set(bundle);
        return bundle;
    }

    /** Same as addCommonParams. */
    public Bundle putCommonParams(Context context, Bundle params) {
        return addCommonParams(context, params);
    }

    /**
     * Adds a paywall's discount campaign: its sku, percent and campaign name. A null config adds
     * nothing.
     */
    public Bundle putSkuConfigParams(Bundle params, campaign.PurchaseSkuConfig skuConfig) {
        // Unlike addCommonParams this keeps nothing pending; a name-only event sends these keys
        // only after a helper has kept the same bundle.
        Bundle bundle = params != null ? params : new Bundle();
        if (skuConfig != null) {
            bundle.putString("sku_config_sku", skuConfig.getSku());
            bundle.putInt("sku_config_percent", skuConfig.getPercent());
            bundle.putString("sku_config_campaign", skuConfig.getCampaign());
        }
        return bundle;
    }

    /** Same as putSkuConfigParams: the discount screen's discount. */
    public Bundle addDiscountParams(Bundle params, campaign.PurchaseSkuConfig discount) {
        return putSkuConfigParams(params, discount);
    }

    /** Same as addCommonParams. */
    public static Bundle addParams(Context context, Bundle params) {
        return INSTANCE.addCommonParams(context, params);
    }

    /** Same as addCommonParams. */
    public static Bundle addExtraParams(Context context, Bundle params) {
        return INSTANCE.addCommonParams(context, params);
    }

    /** Same as addCommonParams. */
    public static Bundle setEventParams(Context context, Bundle params) {
        return INSTANCE.addCommonParams(context, params);
    }

    /** Same as addCommonParams. */
    public static Bundle putParams(Context context, Bundle params) {
        return INSTANCE.addCommonParams(context, params);
    }

    /** Same as addCommonParams; it logs nothing by itself. */
    public static Bundle log(Context context, Bundle params) {
        return INSTANCE.addCommonParams(context, params);
    }

    /** Same as addCommonParams: the activity's screen_name goes with the next event. */
    public static Bundle setScreen(Context context, Bundle params) {
        return INSTANCE.addCommonParams(context, params);
    }

    /** Same as addCommonParams: the activity's screen_name goes with the next event. */
    public static Bundle logScreenView(Context context, Bundle params) {
        return INSTANCE.addCommonParams(context, params);
    }

    /**
     * Adds the drink reminder settings (missing ones as their defaults) and keeps the bundle for
     * this thread's next logEvent(name).
     */
    public static Bundle putReminderParams(Bundle params, ReminderSettings settings) {
        // params must not be null: no new bundle is made here, and a null one throws.
        params.putBoolean("reminder_on", ReminderSettings.getUseReminderSafely(settings));
        params.putBoolean("mute_drink_noti", ReminderSettings.getMuteReminderSafely(settings));
        params.putBoolean("show_popup", ReminderSettings.getShowPopupSafely(settings));
        params.putBoolean("show_actions", ReminderSettings.getShowActionsSafely(settings));
        params.putBoolean("show_tips", ReminderSettings.getShowTipsSafely(settings));
        params.putBoolean("show_status_info", ReminderSettings.getShowStatusInfoSafely(settings));
        params.putBoolean("vibrate", ReminderSettings.getDoVibrateSafely(settings));
        params.putInt("repeat_count", ReminderSettings.getReminderRepeatCountSafely(settings));
        params.putInt("delay_millis", ReminderSettings.getRemindDelaySafely(settings));
        PENDING.set(params);
        return params;
    }

    /** Same as putReminderParams. */
    public static Bundle addReminderParams(Bundle params, ReminderSettings settings) {
        return putReminderParams(params, settings);
    }

    /** Same as putReminderParams. */
    public static Bundle addReminderSettings(Bundle params, ReminderSettings settings) {
        return putReminderParams(params, settings);
    }

    /** Same as putReminderParams; the reminder popup's name. */
    public static Bundle addPopupParams(Bundle params, ReminderSettings settings) {
        return putReminderParams(params, settings);
    }

    /** Same as putReminderParams; the reminder popup's name. */
    public static Bundle addSettingsParams(Bundle params, ReminderSettings settings) {
        return putReminderParams(params, settings);
    }

    /**
     * Adds a cup under the keys the drink events use (unit, amount_ml, hydration_factor,
     * cup_type, title) and keeps the bundle for this thread's next logEvent(name).
     */
    public static Bundle putCupParams(Bundle params, Cup cup, UnitSystem unitSystem) {
        // A null unit system logs "empty".
        params.putString("unit", unitName(unitSystem, EMPTY));
        params.putLong("amount_ml",
                AmountConverter.Metric.toMilliliters(Cup.getAmountSafely(cup, unitSystem)));
        params.putInt("hydration_factor", Cup.getHydrationFactorSafely(cup));
        params.putString("cup_type", CupSize.typeName(Cup.getCupTypeIdSafely(cup, unitSystem)));
        // Only whether the cup has a title is sent, never the title text.
        params.putBoolean("title", cup != null && !TextUtils.isEmpty(cup.getTitle()));
        PENDING.set(params);
        return params;
    }

    /**
     * Marks the user as a user of the partner connection (Fitbit, Health Connect...): user
     * property "partner_&lt;id&gt;" set to "true".
     */
    public static void logPartnerUse(String partnerId) {
        // One property per partner id, set to "true" and never cleared here.
        INSTANCE.setUserProperty("partner_" + partnerId, "true");
    }

    /** Same as logPartnerUse, for a drink received from the partner. */
    public static void logPartnerReceive(String partnerId) {
        logPartnerUse(partnerId);
    }

    /**
     * The unit system's analytics name, "metric" or "us", or the fallback for none.
     */
    public static String unitName(UnitSystem unitSystem, String fallback) {
        // Locale.US keeps the lower-casing the same on every device; under a Turkish locale "I"
        // would otherwise become a dotless i.
        return unitSystem == null ? fallback : unitSystem.name().toLowerCase(Locale.US);
    }

    /** Same as unitName(unitSystem, fallback). */
    public static String getUnitName(UnitSystem unitSystem, String fallback) {
        return unitName(unitSystem, fallback);
    }

    /**
     * The analytics name of the unit system with this id, or "empty" for an unknown id.
     */
    public static String unitName(int unitId) {
        for (UnitSystem unitSystem : UnitSystem.values()) {
            if (unitSystem.id == unitId) {
                return unitName(unitSystem, EMPTY);
            }
        }
        return EMPTY;
    }

    /** Same as unitName(unitId). */
    public static String getUnitName(int unitId) {
        return unitName(unitId);
    }

    /**
     * The lifestyle's analytics name, e.g. "very_active", or the fallback for none.
     */
    public static String lifestyleParam(LifestyleCategory category, String fallback) {
        return category == null ? fallback : category.name().toLowerCase(Locale.US);
    }

    /**
     * The log tag for a class name: the name, cut to Android's 23 characters.
     */
    public static String tag(String name) {
        // Example: a 30-character class name keeps its first 23 characters.
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }

    /** Same as tag. */
    public static String tagFor(String name) {
        return tag(name);
    }

    /** Same as tag; called from static initialisers that drop the result. */
    public static String register(String name) {
        return tag(name);
    }

    /** Same as tag; called from static initialisers that drop the result. */
    public static String init(String name) {
        return tag(name);
    }

    private void send(String name, Bundle params) {
        // Read once from the volatile field, so the null check and the call use the same instance.
        FirebaseAnalytics analytics = firebase;
        if (analytics == null) {
            // Events sent before binding are dropped, not queued.
            Log.w(TAG, "no context yet, event dropped: " + name);
            return;
        }
        // A null bundle logs the event with no parameters.
        analytics.logEvent(name, params);
    }

    private void setUserProperty(String name, String value) {
        FirebaseAnalytics analytics = firebase;
        if (analytics == null) {
            Log.w(TAG, "no context yet, user property dropped: " + name);
            return;
        }
        analytics.setUserProperty(name, value);
    }
}
