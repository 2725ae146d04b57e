package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import units.AmountConverter;
import weather.TemperatureLevel;

/**
 * Analytics of the daily target and the profile: the names of the profile events and the
 * one-value parameters they carry (logged by the callers through FirebaseAnalytics), and the user
 * properties that describe the user's newest target, target source, weight and temperature,
 * set when those change.
 */
public final class AnalyticsEvents {

    /** The parameter key of a one-value event. */
    public static final String VALUE = "value";

    private AnalyticsEvents() {
    }

    /** Names of the profile events, each carrying one value (see params). */
    public static final class AnalyticsEvent {

        /** The birth year, e.g. "1990". */
        public static final String BIRTH_YEAR = "birth_year";

        /** Pregnant or not, "true" or "false". */
        public static final String PREGNANCY = "pregnancy";

        /** Nursing or not, "true" or "false". */
        public static final String NURSING = "nursing";

        /** The lifestyle's analytics name (Analytics.lifestyleParam). */
        public static final String LIFESTYLE = "lifestyle";

        /** Weather set automatically or not, "true" or "false". */
        public static final String WEATHER_AUTO = "weather_auto";

        private AnalyticsEvent() {
        }
    }

    /** Names of the user properties set here. */
    public static final class UserProperty {

        /** The newest weight as stored with the weight entries. */
        public static final String WEIGHT = "weight";

        /** The newest daily target in millilitres. */
        public static final String DAILY_TARGET = "daily_target_ml";

        /** How the newest target was made: "calculated" or "custom". */
        public static final String TARGET_SOURCE = "target_source";

        /** The newest temperature band: "cold", "normal", "warm" or "hot". */
        public static final String TEMPERATURE_LEVEL = "temperature_level";

        private UserProperty() {
        }
    }

    /**
     * The parameters of a one-value event: the value under "value".
     */
    public static Bundle params(String value) {
        Bundle params = new Bundle();
        params.putString(VALUE, value);
        return params;
    }

    /** Same as params. */
    public static Bundle createParams(String value) {
        return params(value);
    }

    /** Same as params. */
    public static Bundle value(String value) {
        return params(value);
    }

    /**
     * Sets the weight user property; null or -1 (no weight) sets nothing.
     */
    public static void logWeight(Context context, Integer weight) {
        // The null test must come first: comparing a null Integer with -1 unboxes it and throws
        // NullPointerException.
        if (weight == null || weight == -1) {
            return;
        }
        // Example: 70 sets the property to "70".
        setUserProperty(context, UserProperty.WEIGHT, String.valueOf(weight));
    }

    /**
     * Sets the daily target user property, in millilitres.
     *
     * @param amountNl the day's target in nanolitres
     */
    public static void logDailyTarget(long amountNl, Context context) {
        // Example: 1 500 000 000 nL sets "1500".
        setUserProperty(context, UserProperty.DAILY_TARGET,
                String.valueOf(AmountConverter.Metric.toMilliliters(amountNl)));
    }

    /** Same as logDailyTarget. */
    public static void setDailyTarget(long amountNl, Context context) {
        logDailyTarget(amountNl, context);
    }

    /** Same as logDailyTarget; the goal calculator's name. */
    public static void logGoalAmount(long amountNl, Context context) {
        logDailyTarget(amountNl, context);
    }

    /**
     * Sets the target source user property from the AmountSource, e.g. "custom"; null clears it.
     */
    public static void logTargetSource(Context context, Enum<?> source) {
        // Locale.US keeps enum names lower-cased the same on every device locale; a null value
        // removes the property in Firebase.
        setUserProperty(context, UserProperty.TARGET_SOURCE,
                source == null ? null : source.name().toLowerCase(Locale.US));
    }

    /** Same as logTargetSource. */
    public static void setTargetSource(Context context, Enum<?> source) {
        logTargetSource(context, source);
    }

    /** Same as logTargetSource; the goal calculator's name. */
    public static void logGoalSource(Context context, Enum<?> source) {
        logTargetSource(context, source);
    }

    /**
     * Sets the temperature level user property, e.g. "warm"; null clears it.
     */
    public static void logTemperature(Context context, TemperatureLevel level) {
        // Same lower-casing; null removes the property.
        setUserProperty(context, UserProperty.TEMPERATURE_LEVEL,
                level == null ? null : level.name().toLowerCase(Locale.US));
    }

    /** Same as logTemperature. */
    public static void setTemperatureLevel(Context context, TemperatureLevel level) {
        logTemperature(context, level);
    }

    private static void setUserProperty(Context context, String name, String value) {
        // Without a context nothing is set, and nothing reports that.
        if (context == null) {
            return;
        }
        // Goes straight to FirebaseAnalytics, so these properties are set even before
        // Analytics.getInstance(context) has bound, and are never dropped by its check.
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }
}
