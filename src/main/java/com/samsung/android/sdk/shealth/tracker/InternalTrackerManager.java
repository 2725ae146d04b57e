/*
 * Gives internal callers one entry point to the health app's trackers. It holds string constants
 * naming each tracker and the keys and values used as launch options, plus three operations. Each
 * operation calls the single TrackerController made in the constructor and returns its result or
 * exceptions unchanged. Every one of them passes a fixed false as the last argument, so callers of
 * this class can't set that flag. An instance must be built with a Context before any call, since
 * all three methods work through the shared controller field and nothing else.
 */
package com.samsung.android.sdk.shealth.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * InternalTrackerManager
 *
 * @hide
 */
public final class InternalTrackerManager {

    /** @hide */
    public static final String TRACKER_WEIGHT = "com.samsung.android.shealth.tracker.weight";

    /** @hide */
    public static final String TRACKER_BLOOD_PRESSURE = "com.samsung.android.shealth.tracker.bloodpressure";

    /** @hide */
    public static final String TRACKER_SPO2 = "com.samsung.android.shealth.tracker.spo2";

    /** @hide */
    public static final String TRACKER_HEART_RATE = "com.samsung.android.shealth.tracker.heartrate";

    /** @hide */
    public static final String TRACKER_UV = "com.samsung.android.shealth.tracker.uv";

    /** @hide */
    public static final String TRACKER_THERMO_HYGROMETER = "com.samsung.android.shealth.tracker.thermohygrometer";

    /** @hide */
    public static final String TRACKER_WALKING = "com.samsung.android.shealth.tracker.sport_walking";

    /** @hide */
    public static final String TRACKER_HIKING = "com.samsung.android.shealth.tracker.sport_hiking";

    /** @hide */
    public static final String TRACKER_RUNNING = "com.samsung.android.shealth.tracker.sport_running";

    /** @hide */
    public static final String TRACKER_CYCLING = "com.samsung.android.shealth.tracker.sport_cycling";

    /** @hide */
    public static final String TRACKER_PEDOMETER = "com.samsung.android.shealth.tracker.pedometer";

    /** @hide */
    public static final String TRACKER_SLEEP = "com.samsung.android.shealth.tracker.sleep";

    /** @hide */
    public static final String TRACKER_STRESS = "com.samsung.android.shealth.tracker.stress";

    /** @hide */
    public static final String TRACKER_FOOD = "com.samsung.android.shealth.tracker.food";

    /** @hide */
    public static final String TRACKER_WATER = "com.samsung.android.shealth.tracker.water";

    /** @hide */
    public static final String TRACKER_BLOOD_GLUCOSE = "com.samsung.android.shealth.tracker.bloodglucose";

    /** @hide */
    public static final String TRACKER_CAFFEINE = "com.samsung.android.shealth.tracker.caffeine";

    /** @hide */
    public static final String TRACKER_SEARCH = "com.samsung.android.shealth.tracker.search";

    /** @hide */
    public static final String TRACKER_STRETCHING = "com.samsung.android.shealth.tracker.sport_stretching_10001";

    /** @hide */
    public static final String TRACKER_SKIPPING = "com.samsung.android.shealth.tracker.sport_skipping_10002";

    /** @hide */
    public static final String TRACKER_BACKPACKING = "com.samsung.android.shealth.tracker.sport_backpacking_13003";

    /** @hide */
    public static final String TRACKER_ROCK_CLIMBING = "com.samsung.android.shealth.tracker.sport_rock_climbing_13002";

    /** @hide */
    public static final String TRACKER_MOUNTAIN_BIKING = "com.samsung.android.shealth.tracker.sport_mountain_biking_13004";

    /** @hide */
    public static final String TRACKER_ORIENTEERING = "com.samsung.android.shealth.tracker.sport_orienteering_13005";

    /** @hide */
    public static final String TRACKER_CRUNCH = "com.samsung.android.shealth.tracker.sport_crunch_10023";

    /** @hide */
    public static final String TRACKER_LEG_RAISE = "com.samsung.android.shealth.tracker.sport_leg_raise_10024";

    /** @hide */
    public static final String TRACKER_WINDSURFING = "com.samsung.android.shealth.tracker.sport_windsurfing_14011";

    /** @hide */
    public static final String TRACKER_YACHTING = "com.samsung.android.shealth.tracker.sport_yachting_14012";

    /** @hide */
    public static final String TRACKER_WATER_SKIING = "com.samsung.android.shealth.tracker.sport_water_skiing_14013";

    /** @hide */
    public static final String TRACKER_BALLET = "com.samsung.android.shealth.tracker.sport_ballet_8001";

    /** @hide */
    public static final String TRACKER_BALLROOM_DANCE = "com.samsung.android.shealth.tracker.sport_ballroom_dance_8003";

    /** @hide */
    public static final String TRACKER_VOLLEYBALL = "com.samsung.android.shealth.tracker.sport_volleyball_5001";

    /** @hide */
    public static final String TRACKER_BEACH_VOLLEYBALL = "com.samsung.android.shealth.tracker.sport_beach_volleyball_5002";

    /** @hide */
    public static final String TRACKER_BADMINTON = "com.samsung.android.shealth.tracker.sport_badminton_6003";

    /** @hide */
    public static final String TRACKER_TENNIS = "com.samsung.android.shealth.tracker.sport_tennis_6002";

    /** @hide */
    public static final String TRACKER_TABLE_TENNIS = "com.samsung.android.shealth.tracker.sport_table_tennis_6004";

    /** @hide */
    public static final String TRACKER_RACQUETBALL = "com.samsung.android.shealth.tracker.sport_racquetball_6005";

    /** @hide */
    public static final String TRACKER_BASEBALL = "com.samsung.android.shealth.tracker.sport_baseball_2001";

    /** @hide */
    public static final String TRACKER_SOFTBALL = "com.samsung.android.shealth.tracker.sport_softball_2002";

    /** @hide */
    public static final String TRACKER_FIELD_HOCKEY = "com.samsung.android.shealth.tracker.sport_field_hockey_4001";

    /** @hide */
    public static final String TRACKER_CRICKET = "com.samsung.android.shealth.tracker.sport_cricket_2003";

    /** @hide */
    public static final String TRACKER_INLINE_SKATING = "com.samsung.android.shealth.tracker.sport_inline_skating_11001";

    /** @hide */
    public static final String TRACKER_HANG_GLIDING = "com.samsung.android.shealth.tracker.sport_hang_gliding_11002";

    /** @hide */
    public static final String TRACKER_HORSEBACK_RIDING = "com.samsung.android.shealth.tracker.sport_horseback_riding_11005";

    /** @hide */
    public static final String TRACKER_FRISBEE = "com.samsung.android.shealth.tracker.sport_frisbee_11008";

    /** @hide */
    public static final String TRACKER_ROLLER_SKATING = "com.samsung.android.shealth.tracker.sport_roller_skating_11009";

    /** @hide */
    public static final String TRACKER_ARCHERY = "com.samsung.android.shealth.tracker.sport_archery_11004";

    /** @hide */
    public static final String TRACKER_BASKETBALL = "com.samsung.android.shealth.tracker.sport_basketball_4003";

    /** @hide */
    public static final String TRACKER_RUGBY = "com.samsung.android.shealth.tracker.sport_rugby_4002";

    /** @hide */
    public static final String TRACKER_FOOTBALL = "com.samsung.android.shealth.tracker.sport_football_4004";

    /** @hide */
    public static final String TRACKER_AMERICAN_FOOTBALL = "com.samsung.android.shealth.tracker.sport_american_football_4006";

    /** @hide */
    public static final String TRACKER_HANDBALL = "com.samsung.android.shealth.tracker.sport_handball_4005";

    /** @hide */
    public static final String TRACKER_SWIMMING = "com.samsung.android.shealth.tracker.sport_swimming_14001";

    /** @hide */
    public static final String TRACKER_AQUAROBICS = "com.samsung.android.shealth.tracker.sport_aquarobics_14002";

    /** @hide */
    public static final String TRACKER_SAILING = "com.samsung.android.shealth.tracker.sport_sailing_14004";

    /** @hide */
    public static final String TRACKER_SKINDIVING_SCUBA_DIVING = "com.samsung.android.shealth.tracker.sport_skindiving__scuba_diving_14005";

    /** @hide */
    public static final String TRACKER_SNORKELING = "com.samsung.android.shealth.tracker.sport_snorkeling_14006";

    /** @hide */
    public static final String TRACKER_KAYAKING = "com.samsung.android.shealth.tracker.sport_kayaking_14007";

    /** @hide */
    public static final String TRACKER_KITE_SURFING = "com.samsung.android.shealth.tracker.sport_kite_surfing_14008";

    /** @hide */
    public static final String TRACKER_RAFTING = "com.samsung.android.shealth.tracker.sport_rafting_14009";

    /** @hide */
    public static final String TRACKER_ROWING = "com.samsung.android.shealth.tracker.sport_rowing_14010";

    /** @hide */
    public static final String TRACKER_CANOEING = "com.samsung.android.shealth.tracker.sport_canoeing_14003";

    /** @hide */
    public static final String TRACKER_DANCING = "com.samsung.android.shealth.tracker.sport_dancing_8002";

    /** @hide */
    public static final String TRACKER_MARTIAL_ARTS = "com.samsung.android.shealth.tracker.sport_martial_arts_7003";

    /** @hide */
    public static final String TRACKER_BOXING = "com.samsung.android.shealth.tracker.sport_boxing_7002";

    /** @hide */
    public static final String TRACKER_SQUASH = "com.samsung.android.shealth.tracker.sport_squash_6001";

    /** @hide */
    public static final String TRACKER_BOWLING = "com.samsung.android.shealth.tracker.sport_bowling_3003";

    /** @hide */
    public static final String TRACKER_GOLF = "com.samsung.android.shealth.tracker.sport_golf_3001";

    /** @hide */
    public static final String TRACKER_ELLIPTICAL_TRAINER = "com.samsung.android.shealth.tracker.sport_elliptical_trainer_15006";

    /** @hide */
    public static final String TRACKER_TREADMILL = "com.samsung.android.shealth.tracker.sport_treadmill_15005";

    /** @hide */
    public static final String TRACKER_ROWING_MACHINE = "com.samsung.android.shealth.tracker.sport_rowing_machine_15004";

    /** @hide */
    public static final String TRACKER_STEP_MACHINE = "com.samsung.android.shealth.tracker.sport_step_machine_15001";

    /** @hide */
    public static final String TRACKER_ICE_DANCING = "com.samsung.android.shealth.tracker.sport_ice_dancing_16003";

    /** @hide */
    public static final String TRACKER_SKIING = "com.samsung.android.shealth.tracker.sport_missport_skiing_16002";

    /** @hide */
    public static final String TRACKER_ICE_SKATING = "com.samsung.android.shealth.tracker.sport_ice_skating_16004";

    /** @hide */
    public static final String TRACKER_SNOWBOARDING = "com.samsung.android.shealth.tracker.sport_snowboarding_16007";

    /** @hide */
    public static final String TRACKER_ICE_HOCKEY = "com.samsung.android.shealth.tracker.sport_ice_hockey_16006";

    /** @hide */
    public static final String TRACKER_SNOW_SHOEING = "com.samsung.android.shealth.tracker.sport_snow_shoeing_16009";

    /** @hide */
    public static final String TRACKER_CROSS_COUNTRY_SKIING = "com.samsung.android.shealth.tracker.sport_cross_country_skiing_16001";

    /** @hide */
    public static final String TRACKER_ALPINE_SKIING = "com.samsung.android.shealth.tracker.sport_alpine_skiing_16008";

    /** @hide */
    public static final String TRACKER_PILATES = "com.samsung.android.shealth.tracker.sport_pilates_9001";

    /** @hide */
    public static final String TRACKER_YOGA = "com.samsung.android.shealth.tracker.sport_yoga_9002";

    /** @hide */
    public static final String TRACKER_HULA_HOOPING = "com.samsung.android.shealth.tracker.sport_hula_hooping_10003";

    /** @hide */
    public static final String TRACKER_PUSH_UP = "com.samsung.android.shealth.tracker.sport_push_up_10004";

    /** @hide */
    public static final String TRACKER_PULL_UP = "com.samsung.android.shealth.tracker.sport_pull_up_10005";

    /** @hide */
    public static final String TRACKER_SIT_UP = "com.samsung.android.shealth.tracker.sport_sit_up_10006";

    /** @hide */
    public static final String TRACKER_CIRCUIT_TRAINING = "com.samsung.android.shealth.tracker.sport_circuit_training_10007";

    /** @hide */
    public static final String TRACKER_AEROBIC = "com.samsung.android.shealth.tracker.sport_aerobic_12001";

    /** @hide */
    public static final String TRACKER_MOUNTAIN_CLIMBER = "com.samsung.android.shealth.tracker.sport_mountain_climber_10008";

    /** @hide */
    public static final String TRACKER_STAR_JUMP = "com.samsung.android.shealth.tracker.sport_star_jump_10009";

    /** @hide */
    public static final String TRACKER_BURPEE_TEST = "com.samsung.android.shealth.tracker.sport_burpee_test_10010";

    /** @hide */
    public static final String TRACKER_BENCH_PRESS = "com.samsung.android.shealth.tracker.sport_bench_press_10011";

    /** @hide */
    public static final String TRACKER_SQUAT = "com.samsung.android.shealth.tracker.sport_squat_10012";

    /** @hide */
    public static final String TRACKER_LUNGE = "com.samsung.android.shealth.tracker.sport_lunge_10013";

    /** @hide */
    public static final String TRACKER_LEG_PRESS = "com.samsung.android.shealth.tracker.sport_leg_press_10014";

    /** @hide */
    public static final String TRACKER_LEG_EXTENSION = "com.samsung.android.shealth.tracker.sport_leg_extension_10015";

    /** @hide */
    public static final String TRACKER_LEG_CURL = "com.samsung.android.shealth.tracker.sport_leg_curl_10016";

    /** @hide */
    public static final String TRACKER_BACK_EXTENSION = "com.samsung.android.shealth.tracker.sport_back_extension_10017";

    /** @hide */
    public static final String TRACKER_LAT_PULL_DOWN = "com.samsung.android.shealth.tracker.sport_lat_pull_down_10018";

    /** @hide */
    public static final String TRACKER_DEADLIFT = "com.samsung.android.shealth.tracker.sport_deadlift_10019";

    /** @hide */
    public static final String TRACKER_SHOULDER_PRESS = "com.samsung.android.shealth.tracker.sport_shoulder_press_10020";

    /** @hide */
    public static final String TRACKER_FRONT_RAISE = "com.samsung.android.shealth.tracker.sport_front_raise_10021";

    /** @hide */
    public static final String TRACKER_LATERAL_RAISE = "com.samsung.android.shealth.tracker.sport_lateral_raise_10022";

    /** @hide */
    public static final String TRACKER_ARM_CURL = "com.samsung.android.shealth.tracker.sport_arm_curl_10026";

    /** @hide */
    public static final String TRACKER_ARM_EXTENSION = "com.samsung.android.shealth.tracker.sport_arm_extension_10027";

    /** @hide */
    public static final String TRACKER_PLANK = "com.samsung.android.shealth.tracker.sport_plank_10025";

    /** @hide */
    public static final String TRACKER_EXERCISE_BIKE = "com.samsung.android.shealth.tracker.sport_exercise_bike_15003";

    /** @hide */
    public static final String TRACKER_WEIGHT_MACHINE = "com.samsung.android.shealth.tracker.sport_weight_machine_15002";

    /** @hide */
    public static final String TRACKER_SPORT_OTHERS = "com.samsung.android.shealth.tracker.sport_others";

    /** The key for record id */
    public static final String LAUNCH_OPTION_KEY_RECORD_ID = "record_id";

    /** The key for landing menu */
    public static final String LAUNCH_OPTION_KEY_LANDING_MENU = "destination_menu";

    /** Valid value for {@link #LAUNCH_OPTION_KEY_LANDING_MENU} */ /** @hide */
    public static final String LAUNCH_OPTION_VALUE_TARGET = "target";

    /** Valid value for {@link #LAUNCH_OPTION_KEY_LANDING_MENU} */ /** @hide */
    public static final String LAUNCH_OPTION_VALUE_REWARD = "reward";

    /** Valid value for {@link #LAUNCH_OPTION_KEY_LANDING_MENU} */ /** @hide */
    public static final String LAUNCH_OPTION_VALUE_TOGETHER = "together";

    /** Valid value for {@link #LAUNCH_OPTION_KEY_LANDING_MENU} */ /** @hide */
    public static final String LAUNCH_OPTION_VALUE_TREND = "trend";

    /** Valid value for {@link #LAUNCH_OPTION_KEY_LANDING_MENU} */ /** @hide */
    public static final String LAUNCH_OPTION_VALUE_PACER = "pacer";

    /** Valid value for {@link #LAUNCH_OPTION_KEY_LANDING_MENU} */ /** @hide */
    public static final String LAUNCH_OPTION_VALUE_ROUTE = "route";

    /** Valid value for {@link #LAUNCH_OPTION_KEY_LANDING_MENU} */ /** @hide */
    public static final String LAUNCH_OPTION_VALUE_TODAY = "today";

    /** Valid value for {@link #LAUNCH_OPTION_KEY_LANDING_MENU} */ /** @hide */
    public static final String LAUNCH_OPTION_VALUE_INPUT_DATA = "input_data";

    /** Valid value for {@link #LAUNCH_OPTION_KEY_LANDING_MENU} */ /** @hide */
    public static final String LAUNCH_OPTION_VALUE_TRACK = "track";

    /** Valid value for {@link #LAUNCH_OPTION_KEY_LANDING_MENU} */ /** @hide */
    public static final String LAUNCH_OPTION_VALUE_RECORD = "record";

    /** Valid value for {@link #LAUNCH_OPTION_KEY_LANDING_MENU} */
    public static final String LAUNCH_OPTION_VALUE_AUTO_PAUSE = "auto_pause";

    /**
     * The only state the manager keeps, set once by the constructor and read by all three public
     * methods. It has package-private access and is not final, so other classes in this package
     * can read or replace the controller these methods use.
     */
    TrackerController mPrivateTrackerManager;

    /** @hide */
    public InternalTrackerManager(Context context) throws IllegalArgumentException {
        // A new controller is created for each manager instance from the given Context, and no
        // controller is shared between managers. The IllegalArgumentException named in the
        // signature can only come from the TrackerController constructor, because this line does
        // no checking of its own. If that constructor throws, no manager object is produced, so
        // the other methods never see an unset field.
        mPrivateTrackerManager = new TrackerController(context);
    }

    /**
     * Retrieves all available trackers, weight, blood pressure, SpO2, heartrate, sleep monitor, walking, running, cycling, etc.
     *
     * @return List of available trackers info instances.
     *
     * @throws IllegalStateException when the tracker list cannot be retrieved.
     *
     * @see TrackerInfo
     * @hide
     */
    public ArrayList<TrackerInfo> getAvailableTrackers() throws IllegalStateException {
        // The controller's list is returned as is, with no filtering, sorting or wrapping here.
        // Any IllegalStateException comes straight from the controller. Callers should treat the
        // list as the controller's result and not assume this class gives them a private copy. The
        // fixed false argument is the same one the other two methods pass.
        return mPrivateTrackerManager.getAvailableTrackers(false);
    }

    /**
     * Retrieves tracker information
     *
     * @param trackerId the id of the target tracker
     *
     * @return tracker info
     *
     * @throws IllegalArgumentException when invalid argument specified.
     *
     * @see TrackerInfo
     * @hide
     */
    public TrackerInfo getTrackerInfo(String trackerId) throws IllegalArgumentException {
        // The trackerId goes to the controller unchanged, with no null, empty or format check in
        // this method. Whether an ID such as TRACKER_WEIGHT is accepted, and whether an unknown ID
        // throws IllegalArgumentException or gives some other result, depends wholly on the
        // controller.
        return mPrivateTrackerManager.getTrackerInfo(trackerId, false);
    }

    /**
     * Launches a tracker.
     *
     * @param activity is your current Java Activity.
     * @param trackerId is the specific tracker identifier
     * @param option is the intent which has SHealth specific parameters, such as "landing menu" and "record id".
     *
     * @throws IllegalArgumentException when invalid argument specified.
     * @throws IllegalStateException when the tracker cannot be launched.
     *
     * @hide
     */
    public void startActivity(Activity activity, String trackerId, Intent option) throws IllegalArgumentException, IllegalStateException {
        // The activity, tracker ID and option Intent are passed on as given, followed by the same
        // fixed false. Nothing here reads the Intent's extras or checks that a
        // LAUNCH_OPTION_KEY_LANDING_MENU value is one of the LAUNCH_OPTION_VALUE constants. An
        // Intent carrying "destination_menu" set to "trend" therefore reaches the controller
        // exactly as the caller built it. Both declared exceptions can only come from the
        // controller call.
        mPrivateTrackerManager.startActivity(activity, trackerId, option, false);
    }
}
