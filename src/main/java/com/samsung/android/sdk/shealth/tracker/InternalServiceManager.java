/*
 * Holds string constants for launch destinations and tracker ids, and hands every operation to one
 * TrackerController built from the Context given to the constructor. Each instance method is a
 * one-line delegate that passes the caller's arguments through unchanged and adds a fixed false
 * flag, so the controller is the only state the class holds. An instance must be constructed
 * before any lookup or launch, and construction itself may throw IllegalArgumentException. No
 * method here reads the constants; callers pass them in as tracker type, destination or option
 * strings.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Provides launch options, tracker ids and access to tracker information and activities.
 */
public final class InternalServiceManager {
    
    // ACTIVITY

    public static final String APP_MAIN = "com.samsung.android.shealth.app.main";

    /**
     * Key name for a landing-menu entry. The LAUNCH_OPTION_VALUE_* strings below are separate
     * constants, and nothing in this class pairs them with this key or checks them.
     */
    public static final String LAUNCH_OPTION_KEY_LANDING_MENU = "destination_menu";

    /**
     * Top-level value for the manage-items screen. The three values after it reuse this string as
     * a prefix plus a dot, which marks them as its sub-screens.
     */
    public static final String LAUNCH_OPTION_VALUE_MANAGEITEMS = "manageitems";
    /**
     * Same as the manage-items value with ".trackers" appended. Use the constant rather than
     * joining strings, so a change to the prefix reaches callers.
     */
    public static final String LAUNCH_OPTION_VALUE_MANAGEITEMS_TRACKERS = "manageitems.trackers";
    public static final String LAUNCH_OPTION_VALUE_MANAGEITEMS_GOALS = "manageitems.goals";
    public static final String LAUNCH_OPTION_VALUE_MANAGEITEMS_PROGRAMS = "manageitems.programs";

    /**
     * These dashboard-level values have no dotted prefix, unlike the manage-items, discovery and
     * settings groups.
     */
    public static final String LAUNCH_OPTION_VALUE_DASHBOARD = "dashboard";
    public static final String LAUNCH_OPTION_VALUE_TARGET = "target";
    public static final String LAUNCH_OPTION_VALUE_TODAY = "today";
    /**
     * "input_data" uses an underscore, while the sub-screen values use dots. Copy the literal
     * exactly if it is ever sent as text, because the forms differ.
     */
    public static final String LAUNCH_OPTION_VALUE_INPUT_DATA = "input_data";
    public static final String LAUNCH_OPTION_VALUE_TRACK = "track";

    public static final String LAUNCH_OPTION_VALUE_ME = "me";

    public static final String LAUNCH_OPTION_VALUE_DISCOVERY = "discovery";
    /**
     * Prefixed by the discovery value plus a dot, in the same pattern as the manage-items
     * sub-values.
     */
    public static final String LAUNCH_OPTION_VALUE_DISCOVERY_USER_AGREEMENT = "discovery.user_agreement";

    public static final String LAUNCH_OPTION_VALUE_MYPAGE = "mypage";

    public static final String LAUNCH_OPTION_VALUE_ARTICLE = "article";

    /**
     * Stand-alone value with no sub-values defined in this class.
     */
    public static final String LAUNCH_OPTION_VALUE_REWARD = "reward";
    /**
     * The literal here is "setting", without a final "s". The sub-values below start with
     * "settings.", so none of them equals this value plus a dot. Callers must use each constant as
     * written rather than build one from another.
     */
    public static final String LAUNCH_OPTION_VALUE_SETTINGS = "setting";

    /**
     * First of the settings sub-screen values. Each uses the "settings." prefix followed by a
     * lowercase word with no separators, for example "settings.datapermissions" in the constant
     * below.
     */
    public static final String LAUNCH_OPTION_VALUE_SETTINGS_ACCOUNT = "settings.account";
    public static final String LAUNCH_OPTION_VALUE_SETTINGS_UNITS = "settings.units";
    public static final String LAUNCH_OPTION_VALUE_SETTINGS_PASSWORD = "settings.password";
    /**
     * The constant name ends in PERMISSION (singular), while the literal ends in "permissions".
     * Code that matches on the string needs the plural form.
     */
    public static final String LAUNCH_OPTION_VALUE_SETTINGS_DATA_PERMISSION = "settings.datapermissions";
    public static final String LAUNCH_OPTION_VALUE_SETTINGS_NOTIFICATIONS = "settings.notifications";
    public static final String LAUNCH_OPTION_VALUE_SETTINGS_CONNECTED_SERVICE = "settings.connectedservice";
    public static final String LAUNCH_OPTION_VALUE_SETTINGS_DETECT_WORKOUTS = "settings.detectworkouts";
    public static final String LAUNCH_OPTION_VALUE_SETTINGS_RESET_DATA = "settings.resetdata";
    public static final String LAUNCH_OPTION_VALUE_SETTINGS_HELP = "settings.help";
    /**
     * The constant name is longer than its value "settings.about". Only the string on the right is
     * what a caller passes on.
     */
    public static final String LAUNCH_OPTION_VALUE_SETTINGS_ABOUT_S_HEALTH = "settings.about";
    public static final String LAUNCH_OPTION_VALUE_SETTINGS_TOGETHER = "settings.together";

    /**
     * Single-word value with no sub-screens declared here.
     */
    public static final String LAUNCH_OPTION_VALUE_TREND = "trend";

    /**
     * These values from "partnerapps" to "accessories" have no prefix. "together" also appears as
     * the "settings.together" sub-value, so the two constants must not be interchanged.
     */
    public static final String LAUNCH_OPTION_VALUE_PARTNER_APPS = "partnerapps";
    public static final String LAUNCH_OPTION_VALUE_PACER = "pacer";
    public static final String LAUNCH_OPTION_VALUE_RECORD = "record";
    public static final String LAUNCH_OPTION_VALUE_ROUTE = "route";
    /**
     * Same word as the suffix of the settings.together value, but used without the prefix.
     */
    public static final String LAUNCH_OPTION_VALUE_TOGETHER = "together";
    public static final String LAUNCH_OPTION_VALUE_ACCESSORIES = "accessories";

    /**
     * Launch option key for the id of a data record.
     */
    public static final String LAUNCH_OPTION_KEY_RECORD_ID = "record_id";

    /**
     * Launch option value for auto pause.
     */
    public static final String LAUNCH_OPTION_VALUE_AUTO_PAUSE = "auto_pause";

    // MANAGER

    TrackerController mPrivateTrackerManager;

    /**
     * Builds the one controller that every later call goes through, so all calls on this instance
     * share it. Any IllegalArgumentException thrown while building it leaves no usable manager, so
     * callers should be ready for it here and not only on later calls.
     */
    public InternalServiceManager(Context mContext) throws IllegalArgumentException {
        // The field is not final and has package access, so other classes in this package may
        // replace or read the controller after construction.
        mPrivateTrackerManager = new TrackerController(mContext);
    }

    /**
     * Returns the controller's list as it comes back, with no wrapping or filtering. The declared
     * IllegalStateException covers the case where the controller cannot supply the list at this
     * time.
     */
    public ArrayList<TrackerInfo> getAvailableTrackers() throws IllegalStateException {
        // Passes false as the only argument. Every call made through this class uses the same
        // fixed flag value.
        return mPrivateTrackerManager.getAvailableTrackers(false);
    }

    /**
     * Looks up one tracker by its id string, usually one of the TRACKER_* constants in this class.
     * An id the controller rejects surfaces as the declared IllegalArgumentException.
     */
    public TrackerInfo getTrackerInfo(String trackerType) throws IllegalArgumentException {
        // Forwards the id unchanged with the same fixed false flag, so the string must match
        // exactly, including any suffix such as the one in TRACKER_GOLF.
        return mPrivateTrackerManager.getTrackerInfo(trackerType, false);
    }

    /**
     * Launch form that takes a calling Activity, a destination string and an Intent of extra
     * options. All three go to the controller unchanged, with the fixed false flag added last.
     */
    public void startActivity(Activity activity, String destination, Intent options) throws IllegalArgumentException, IllegalStateException {
        // Either declared exception is thrown by the controller: IllegalArgumentException for
        // rejected arguments and IllegalStateException when a launch cannot be made now.
        mPrivateTrackerManager.startActivity(activity, destination, options, false);
    }

    /**
     * Form with no Activity. Although the second parameter is named unused, it is still forwarded
     * to the controller, so a caller cannot assume its value is ignored.
     */
    public void startActivity(String option, Intent unused) throws IllegalArgumentException, IllegalStateException {
        // Calls the three-argument controller overload, again ending with the fixed false flag.
        mPrivateTrackerManager.startActivity(option, unused, false);
    }

    // TRACKER

    public static final String TRACKER_PEDOMETER = "com.samsung.android.shealth.tracker.pedometer";
    /**
     * The non-sport tracker ids share the prefix "com.samsung.android.shealth.tracker." followed
     * by one lowercase word.
     */
    public static final String TRACKER_STRESS = "com.samsung.android.shealth.tracker.stress";
    public static final String TRACKER_UV = "com.samsung.android.shealth.tracker.uv";
    public static final String TRACKER_BLOOD_PRESSURE = "com.samsung.android.shealth.tracker.bloodpressure";
    public static final String TRACKER_BLOOD_GLUCOSE = "com.samsung.android.shealth.tracker.bloodglucose";
    public static final String TRACKER_THERMO_HYGROMETER = "com.samsung.android.shealth.tracker.thermohygrometer";
    public static final String TRACKER_CAFFEINE = "com.samsung.android.shealth.tracker.caffeine";
    public static final String TRACKER_FOOD = "com.samsung.android.shealth.tracker.food";
    public static final String TRACKER_SLEEP = "com.samsung.android.shealth.tracker.sleep";
    public static final String TRACKER_HEART_RATE = "com.samsung.android.shealth.tracker.heartrate";
    public static final String TRACKER_SPO2 = "com.samsung.android.shealth.tracker.spo2";
    public static final String TRACKER_WEIGHT = "com.samsung.android.shealth.tracker.weight";
    public static final String TRACKER_WATER = "com.samsung.android.shealth.tracker.water";
    /**
     * Listed with the tracker ids and built with the same prefix, so it can be passed to
     * getTrackerInfo like any other entry.
     */
    public static final String TRACKER_SEARCH = "com.samsung.android.shealth.tracker.search";
    /**
     * The sport ids from here to TRACKER_SPORT_OTHERS end in "sport_" plus a name with no numeric
     * suffix.
     */
    public static final String TRACKER_RUNNING = "com.samsung.android.shealth.tracker.sport_running";
    public static final String TRACKER_HIKING = "com.samsung.android.shealth.tracker.sport_hiking";
    public static final String TRACKER_CYCLING = "com.samsung.android.shealth.tracker.sport_cycling";
    public static final String TRACKER_WALKING = "com.samsung.android.shealth.tracker.sport_walking";
    public static final String TRACKER_SPORT_OTHERS = "com.samsung.android.shealth.tracker.sport_others";
    /**
     * From here on, each sport id ends with an underscore and a number. The number is part of the
     * id string and must be kept when the id is passed to getTrackerInfo.
     */
    public static final String TRACKER_AMERICAN_FOOTBALL = "com.samsung.android.shealth.tracker.sport_american_football_4006";
    public static final String TRACKER_BASEBALL = "com.samsung.android.shealth.tracker.sport_baseball_2001";
    public static final String TRACKER_BASKETBALL = "com.samsung.android.shealth.tracker.sport_basketball_4003";
    public static final String TRACKER_BOWLING = "com.samsung.android.shealth.tracker.sport_bowling_3003";
    public static final String TRACKER_BOXING = "com.samsung.android.shealth.tracker.sport_boxing_7002";
    public static final String TRACKER_CRICKET = "com.samsung.android.shealth.tracker.sport_cricket_2003";
    public static final String TRACKER_FIELD_HOCKEY = "com.samsung.android.shealth.tracker.sport_field_hockey_4001";
    public static final String TRACKER_FOOTBALL = "com.samsung.android.shealth.tracker.sport_football_4004";
    public static final String TRACKER_GOLF = "com.samsung.android.shealth.tracker.sport_golf_3001";
    public static final String TRACKER_HANDBALL = "com.samsung.android.shealth.tracker.sport_handball_4005";
    public static final String TRACKER_MARTIAL_ARTS = "com.samsung.android.shealth.tracker.sport_martial_arts_7003";
    public static final String TRACKER_RUGBY = "com.samsung.android.shealth.tracker.sport_rugby_4002";
    public static final String TRACKER_SOFTBALL = "com.samsung.android.shealth.tracker.sport_softball_2002";
    public static final String TRACKER_VOLLEYBALL = "com.samsung.android.shealth.tracker.sport_volleyball_5001";
    public static final String TRACKER_BEACH_VOLLEYBALL = "com.samsung.android.shealth.tracker.sport_beach_volleyball_5002";
    public static final String TRACKER_BADMINTON = "com.samsung.android.shealth.tracker.sport_badminton_6003";
    public static final String TRACKER_SQUASH = "com.samsung.android.shealth.tracker.sport_squash_6001";
    public static final String TRACKER_TENNIS = "com.samsung.android.shealth.tracker.sport_tennis_6002";
    public static final String TRACKER_TABLE_TENNIS = "com.samsung.android.shealth.tracker.sport_table_tennis_6004";
    public static final String TRACKER_RACQUETBALL = "com.samsung.android.shealth.tracker.sport_racquetball_6005";
    public static final String TRACKER_BALLROOM_DANCE = "com.samsung.android.shealth.tracker.sport_ballroom_dance_8003";
    public static final String TRACKER_BALLET = "com.samsung.android.shealth.tracker.sport_ballet_8001";
    public static final String TRACKER_DANCING = "com.samsung.android.shealth.tracker.sport_dancing_8002";
    public static final String TRACKER_PILATES = "com.samsung.android.shealth.tracker.sport_pilates_9001";
    public static final String TRACKER_YOGA = "com.samsung.android.shealth.tracker.sport_yoga_9002";
    public static final String TRACKER_STRETCHING = "com.samsung.android.shealth.tracker.sport_stretching_10001";
    public static final String TRACKER_SKIPPING = "com.samsung.android.shealth.tracker.sport_skipping_10002";
    public static final String TRACKER_HULA_HOOPING = "com.samsung.android.shealth.tracker.sport_hula_hooping_10003";
    public static final String TRACKER_PUSH_UP = "com.samsung.android.shealth.tracker.sport_push_up_10004";
    public static final String TRACKER_PULL_UP = "com.samsung.android.shealth.tracker.sport_pull_up_10005";
    public static final String TRACKER_SIT_UP = "com.samsung.android.shealth.tracker.sport_sit_up_10006";
    public static final String TRACKER_CIRCUIT_TRAINING = "com.samsung.android.shealth.tracker.sport_circuit_training_10007";
    public static final String TRACKER_MOUNTAIN_CLIMBER = "com.samsung.android.shealth.tracker.sport_mountain_climber_10008";
    public static final String TRACKER_STAR_JUMP = "com.samsung.android.shealth.tracker.sport_star_jump_10009";
    public static final String TRACKER_BURPEE_TEST = "com.samsung.android.shealth.tracker.sport_burpee_test_10010";
    public static final String TRACKER_BENCH_PRESS = "com.samsung.android.shealth.tracker.sport_bench_press_10011";
    public static final String TRACKER_SQUAT = "com.samsung.android.shealth.tracker.sport_squat_10012";
    public static final String TRACKER_LUNGE = "com.samsung.android.shealth.tracker.sport_lunge_10013";
    public static final String TRACKER_LEG_PRESS = "com.samsung.android.shealth.tracker.sport_leg_press_10014";
    public static final String TRACKER_LEG_EXTENSION = "com.samsung.android.shealth.tracker.sport_leg_extension_10015";
    public static final String TRACKER_LEG_CURL = "com.samsung.android.shealth.tracker.sport_leg_curl_10016";
    public static final String TRACKER_BACK_EXTENSION = "com.samsung.android.shealth.tracker.sport_back_extension_10017";
    public static final String TRACKER_LAT_PULL_DOWN = "com.samsung.android.shealth.tracker.sport_lat_pull_down_10018";
    public static final String TRACKER_DEADLIFT = "com.samsung.android.shealth.tracker.sport_deadlift_10019";
    public static final String TRACKER_SHOULDER_PRESS = "com.samsung.android.shealth.tracker.sport_shoulder_press_10020";
    public static final String TRACKER_FRONT_RAISE = "com.samsung.android.shealth.tracker.sport_front_raise_10021";
    public static final String TRACKER_LATERAL_RAISE = "com.samsung.android.shealth.tracker.sport_lateral_raise_10022";
    public static final String TRACKER_CRUNCH = "com.samsung.android.shealth.tracker.sport_crunch_10023";
    public static final String TRACKER_LEG_RAISE = "com.samsung.android.shealth.tracker.sport_leg_raise_10024";
    public static final String TRACKER_PLANK = "com.samsung.android.shealth.tracker.sport_plank_10025";
    public static final String TRACKER_ARM_CURL = "com.samsung.android.shealth.tracker.sport_arm_curl_10026";
    public static final String TRACKER_ARM_EXTENSION = "com.samsung.android.shealth.tracker.sport_arm_extension_10027";
    public static final String TRACKER_INLINE_SKATING = "com.samsung.android.shealth.tracker.sport_inline_skating_11001";
    public static final String TRACKER_HANG_GLIDING = "com.samsung.android.shealth.tracker.sport_hang_gliding_11002";
    public static final String TRACKER_ARCHERY = "com.samsung.android.shealth.tracker.sport_archery_11004";
    public static final String TRACKER_HORSEBACK_RIDING = "com.samsung.android.shealth.tracker.sport_horseback_riding_11005";
    public static final String TRACKER_FRISBEE = "com.samsung.android.shealth.tracker.sport_frisbee_11008";
    public static final String TRACKER_ROLLER_SKATING = "com.samsung.android.shealth.tracker.sport_roller_skating_11009";
    public static final String TRACKER_AEROBIC = "com.samsung.android.shealth.tracker.sport_aerobic_12001";
    public static final String TRACKER_ROCK_CLIMBING = "com.samsung.android.shealth.tracker.sport_rock_climbing_13002";
    public static final String TRACKER_BACKPACKING = "com.samsung.android.shealth.tracker.sport_backpacking_13003";
    public static final String TRACKER_MOUNTAIN_BIKING = "com.samsung.android.shealth.tracker.sport_mountain_biking_13004";
    public static final String TRACKER_ORIENTEERING = "com.samsung.android.shealth.tracker.sport_orienteering_13005";
    public static final String TRACKER_SWIMMING = "com.samsung.android.shealth.tracker.sport_swimming_14001";
    public static final String TRACKER_AQUAROBICS = "com.samsung.android.shealth.tracker.sport_aquarobics_14002";
    public static final String TRACKER_CANOEING = "com.samsung.android.shealth.tracker.sport_canoeing_14003";
    public static final String TRACKER_SAILING = "com.samsung.android.shealth.tracker.sport_sailing_14004";
    /**
     * The literal contains a double underscore between "skindiving" and "scuba". Keep it as
     * written, since ids are passed on unchanged.
     */
    public static final String TRACKER_SKINDIVING_SCUBA_DIVING = "com.samsung.android.shealth.tracker.sport_skindiving__scuba_diving_14005";
    public static final String TRACKER_SNORKELING = "com.samsung.android.shealth.tracker.sport_snorkeling_14006";
    public static final String TRACKER_KAYAKING = "com.samsung.android.shealth.tracker.sport_kayaking_14007";
    public static final String TRACKER_KITE_SURFING = "com.samsung.android.shealth.tracker.sport_kite_surfing_14008";
    public static final String TRACKER_RAFTING = "com.samsung.android.shealth.tracker.sport_rafting_14009";
    public static final String TRACKER_ROWING = "com.samsung.android.shealth.tracker.sport_rowing_14010";
    public static final String TRACKER_WINDSURFING = "com.samsung.android.shealth.tracker.sport_windsurfing_14011";
    public static final String TRACKER_YACHTING = "com.samsung.android.shealth.tracker.sport_yachting_14012";
    public static final String TRACKER_WATER_SKIING = "com.samsung.android.shealth.tracker.sport_water_skiing_14013";
    public static final String TRACKER_STEP_MACHINE = "com.samsung.android.shealth.tracker.sport_step_machine_15001";
    public static final String TRACKER_WEIGHT_MACHINE = "com.samsung.android.shealth.tracker.sport_weight_machine_15002";
    public static final String TRACKER_EXERCISE_BIKE = "com.samsung.android.shealth.tracker.sport_exercise_bike_15003";
    public static final String TRACKER_ROWING_MACHINE = "com.samsung.android.shealth.tracker.sport_rowing_machine_15004";
    public static final String TRACKER_TREADMILL = "com.samsung.android.shealth.tracker.sport_treadmill_15005";
    public static final String TRACKER_ELLIPTICAL_TRAINER = "com.samsung.android.shealth.tracker.sport_elliptical_trainer_15006";
    public static final String TRACKER_CROSS_COUNTRY_SKIING = "com.samsung.android.shealth.tracker.sport_cross_country_skiing_16001";
    /**
     * The literal reads "sport_missport_skiing_16002", which does not follow its constant name.
     * Keep the string as it is when matching.
     */
    public static final String TRACKER_SKIING = "com.samsung.android.shealth.tracker.sport_missport_skiing_16002";
    public static final String TRACKER_ICE_DANCING = "com.samsung.android.shealth.tracker.sport_ice_dancing_16003";
    public static final String TRACKER_ICE_SKATING = "com.samsung.android.shealth.tracker.sport_ice_skating_16004";
    public static final String TRACKER_ICE_HOCKEY = "com.samsung.android.shealth.tracker.sport_ice_hockey_16006";
    public static final String TRACKER_SNOWBOARDING = "com.samsung.android.shealth.tracker.sport_snowboarding_16007";
    public static final String TRACKER_ALPINE_SKIING = "com.samsung.android.shealth.tracker.sport_alpine_skiing_16008";
    /**
     * Last tracker id. The class ends with no methods after the constants.
     */
    public static final String TRACKER_SNOW_SHOEING = "com.samsung.android.shealth.tracker.sport_snow_shoeing_16009";

}
