/*
 * Turns weight create, update and delete intents into database writes and analytics events. A
 * broadcast's pending result, an AppState listener tag and a weak context are held on the handler.
 * AuthStateListenerImpl starts a WeightTask, which handles the intent in the background and then
 * calls finishPending to release the context, remove the listener and finish the broadcast.
 * parseWeight reads day, weight and time of day from extras into a DrinkLog, and
 * handleWeightIntent dispatches on the intent's action.
 */
package app.alarm;

import bratevel.PartnerConnections;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import app.ui.BaseActivity;

import app.handlers.AppState;

import app.sync.WeightRepository;

import analytics.Analytics;
import analytics.AnalyticsEvents;

import achievements.AchievementState;
import achievements.WeightQueries;

import units.UnitSystem;

import java.lang.ref.WeakReference;

import org.joda.time.DateTime;

public final class WeightIntentHandler {

    public final Intent intent;
    /**
     * The tag is also the AppState listener key, which finishPending removes.
     */
    public String tag;
    public WeakReference<Context> contextRef;
    public BroadcastReceiver.PendingResult pendingResult;

    public WeightIntentHandler(Intent intent) {
        this.intent = intent;
    }
    /**
     * Each part is optional: a null reference, an empty tag or a null result is skipped. Calling
     * finish on the pending result lets the broadcast complete.
     */
    public static void finishPending(WeakReference<Context> contextRef, String tag, BroadcastReceiver.PendingResult pendingResult) {

        if (contextRef != null)
            contextRef.clear();
        if (!TextUtils.isEmpty(tag))
            AppState.removeListener(tag);
        if (pendingResult != null)
            pendingResult.finish();
    }
    /**
     * A field stays null when its extra is missing or equals its marker. For example, an intent
     * with only weightcrud.weight = 80 gives a log with weight 80 and a null day and time of day.
     */
    public static DrinkLog parseWeight(Intent intent) {
        // -5364666000000L and -1 mark missing extras
        Long day = null;
        if (intent != null && !TextUtils.isEmpty("weightcrud.day") && intent.hasExtra("weightcrud.day")) {
            long dayExtra = intent.getLongExtra("weightcrud.day", -5364666000000L);
            if (dayExtra != -5364666000000L)
                day = dayExtra;
        }
        Integer weight = null;
        if (intent != null && !TextUtils.isEmpty("weightcrud.weight") && intent.hasExtra("weightcrud.weight")) {
            int weightExtra = intent.getIntExtra("weightcrud.weight", -1);
            if (weightExtra != -1)
                weight = weightExtra;
        }
        Integer millisOfDay = null;
        if (intent != null && !TextUtils.isEmpty("weightcrud.millisofday") && intent.hasExtra("weightcrud.millisofday")) {
            int millisExtra = intent.getIntExtra("weightcrud.millisofday", -1);
            if (millisExtra != -1)
                millisOfDay = millisExtra;
        }
        DrinkLog weightEntry = new DrinkLog(day, weight, millisOfDay);
        weightEntry.setPartnerConnectionResult(PartnerConnections.getPartnerResultFromIntent(intent));
        weightEntry.setPartnerConnectionSendStates(PartnerConnections.getPartnerSendStatesFromIntent(intent));
        return weightEntry;
    }
    public static void handleWeightIntent(Context context, Intent intent) {

        // Nothing runs until AppState is ready, and every branch below reads the session from it.
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction()) ||
                !AppState.isReady())
            return;
        String action = intent.getAction();
        // caller is used only to name the source in the analytics bundle.
        int caller = intent.getIntExtra("weightcrud.caller", -1);
        // Without dodboperation, no branch writes to the database; each one only logs analytics.
        boolean dbOperation = intent.getBooleanExtra("weightcrud.dodboperation", false);
        if("hydrillo.action.CREATE_WEIGHT".equals(action)) {
            boolean createdToday;
            DrinkLog weightEntry = parseWeight(intent);
            AchievementState achievementState;
            if (dbOperation) {
                // Like the other actions, nothing is done without the day extra.
                if (weightEntry.getDay() == null) return;
                // The achievement state for the new entry decides created_today below.
                achievementState = WeightQueries.forLog(AppState.getSession().getDiarySettings());
                // lastWeight only moves forward. It is replaced when unset or when the new day is
                // on or after the stored one: with stored day 100, new day 120 replaces it and day
                // 90 does not. A stored weight with a null day is never replaced.
                if (AppState.getSession().lastWeight == null || AppState.getSession().
                        lastWeight.getDay() != null && weightEntry.getDay() >= AppState.getSession().lastWeight.getDay()) {
                    AnalyticsEvents.logWeight(context, weightEntry.getWeight());
                    AppState.getSession().lastWeight = weightEntry;
                }
                long entryDay = weightEntry.getDay().longValue();
                WeightRepository.weightRef(new DateTime(entryDay)).setValue(weightEntry);
            } else {
                // Without a write only the day extra is needed, to find the achievement state for
                // that day.
                long day = intent.getLongExtra("weightcrud.day", -5364666000000L);
                if (day == -5364666000000L) return;
                DateTime logDay = new DateTime(day);
                achievementState = WeightQueries.forDay(AppState.getSession().getDiarySettings(), logDay);
            }
            Analytics analytics = Analytics.getInstance(context);
            UnitSystem unitSystem = AppState.getSession().getUnitSystem();
            // created_today is true when that interval contains the current time.
            createdToday = achievementState.interval.containsNow();
            Bundle bundle = new Bundle();
            bundle.putString("caller", BaseActivity.getCallerName(caller));
            bundle.putString("unit", Analytics.getUnitName(unitSystem, "empty"));
            bundle.putInt("weight", DrinkLog.getWeightSafely(weightEntry, 0));
            bundle.putBoolean("created_today", createdToday);
            analytics.logEvent("create_weight", bundle);
        } else
        if("hydrillo.action.UPDATE_WEIGHT".equals(action)) {
            // Checking the day first means parseWeight below sets a day, so getDay() is not null
            // when it is unboxed.
            long day = intent.getLongExtra("weightcrud.day", -5364666000000L);
            if (day == -5364666000000L)
                return;
            DrinkLog weightEntry = parseWeight(intent);
            if (dbOperation) {
                // Uses the same forward-only rule for lastWeight as the create branch.
                if (AppState.getSession().lastWeight == null || AppState.getSession().
                        lastWeight.getDay() != null && weightEntry.getDay() >= AppState.getSession().lastWeight.getDay()) {
                    AnalyticsEvents.logWeight(context, weightEntry.getWeight());
                    AppState.getSession().lastWeight = weightEntry;
                }
                long entryDay = weightEntry.getDay().longValue();
                WeightRepository.weightRef(new DateTime(entryDay)).setValue(weightEntry);
            }
            Analytics analytics = Analytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("caller", BaseActivity.getCallerName(caller));
            analytics.logEvent("update_weight", bundle);
        } else
        if("hydrillo.action.DELETE_WEIGHT".equals(action)) {
            long day = intent.getLongExtra("weightcrud.day", -5364666000000L);
            if (day == -5364666000000L)
                return;
            DrinkLog weightEntry = parseWeight(intent);
            if (dbOperation) {
                long entryDay = weightEntry.getDay().longValue();
                // Writing null removes the weight stored for that day.
                WeightRepository.weightRef(new DateTime(entryDay)).setValue(null);
            }
            Analytics analytics = Analytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("caller", BaseActivity.getCallerName(caller));
            analytics.logEvent("delete_weight", bundle);
        }
    }

    /**
     * Handles the first intent off the main thread, then releases the context, listener and
     * broadcast.
     */
    public static final class WeightTask extends AsyncTask<Intent, Void, Boolean> {

        @Override
        public final Boolean doInBackground(Intent... intents) {
            if (intents != null && intents.length >= 1) {
                Intent intent = intents[0];
                if (intent != null)
                    WeightIntentHandler.handleWeightIntent(contextRef.get(), intent);
            }
            // Also runs when no intent was given, so the broadcast is still finished.
            WeightIntentHandler.finishPending(contextRef, tag, pendingResult);
            return true;
        }

        @Override
        public final void onCancelled(Boolean result) {
            WeightIntentHandler.finishPending(contextRef, tag, pendingResult);
        }
        public final String tag;
        public final WeakReference<Context> contextRef;
        public final BroadcastReceiver.PendingResult pendingResult;
        /**
         * The context is held weakly. If it has been collected, handleWeightIntent receives null
         * and returns without doing anything.
         */
        public WeightTask(Context context, String tag, BroadcastReceiver.PendingResult pendingResult) {
            this.tag = tag;
            contextRef = new WeakReference<>(context);
            this.pendingResult = pendingResult;
        }
    }
}
