package com.valrato.water.alarm.ui.achievements;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;

import org.joda.time.DateTime;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import achievements.ProgressLoader;
import analytics.Analytics;
import app.handlers.AppSession;
import app.handlers.AppState;
import app.ui.BaseActivity;
import dates.DateFormats;
import e.CrashLogger;
import remote.RemoteLogger;

/**
 * Counts the user's achievements again: the days whose drink total (drnk-i) reached the target in
 * force that day (trgt-i), from the day in the extra "start_from" ("yyyy-MM-dd", the day to start
 * afresh from) or, without it, from the first day on. The count of each such day is written under
 * avmt-gls/&lt;day&gt; (the node is replaced, so days before the start no longer count) and the
 * total under prf/flg/achGls (and the team's public profile). Finishes with RESULT_OK, or
 * RESULT_CANCELED after an error.
 */
public class AchievementCheckerActivity extends BaseActivity {

    public static final String TAG = Analytics.tag("AchievementCheckerActivity");

    public static final int REQUEST_CODE = 1100;

    public static final String EXTRA_START_FROM = "start_from";

    /** The day counted from when there is no start day: earlier than any record. */
    public static final long FIRST_DAY = -5364666000000L;

    public DateTime startDay;
    public ProgressLoader targetLoader;
    public ProgressLoader totalLoader;
    public boolean started = false;
    public boolean done = false;

    public AchievementCheckerActivity() {
        super(AchievementCheckerActivity.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        setFinishOnTouchOutside(false);
        // The result starts as cancelled. Any way of closing other than a successful write then
        // reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        String startFrom = getIntent().getStringExtra(EXTRA_START_FROM);
        DateTime parsed = null;
        if (!TextUtils.isEmpty(startFrom)) {
            try {
                parsed = DateFormats.parseDayKey(startFrom);
            } catch (RuntimeException e) {
                Log.w(TAG, "unreadable start day " + startFrom, e);
            }
        }
        // A missing or unreadable start day falls back to FIRST_DAY, so every recorded day is
        // counted.
        startDay = parsed != null ? parsed.withTimeAtStartOfDay() : new DateTime(FIRST_DAY).withTimeAtStartOfDay();

        initDataLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDataState();
    }

    @Override
    public void onBackPressed() {
        // The count runs to its end.
    }

    @Override
    public void onDestroy() {
        // Both loaders stop with the screen. Either may still be null if the user data never
        // loaded.
        if (targetLoader != null) {
            targetLoader.cancel();
        }
        if (totalLoader != null) {
            totalLoader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDataLoaded() {
        // Guards against a repeated onDataLoaded starting a second pair of loaders.
        if (started) {
            return;
        }
        started = true;
        targetLoader = new ProgressLoader(this, "trgt-i", startDay);
        totalLoader = new ProgressLoader(this, "drnk-i", startDay);
        targetLoader.start();
        totalLoader.start();
    }

    @Override
    public void onDataLoadFailed() {
        showError(new Exception("nobody is signed in"));
    }

    /** One of the loaders has its values; once both have, the achievements are counted. */
    public void onProgressLoaded(ProgressLoader loader) {
        // Waits until both loaders have finished. done keeps the counts from being saved twice
        // when both report.
        if (done || targetLoader == null || totalLoader == null
                || !targetLoader.finished || !totalLoader.finished) {
            return;
        }
        done = true;
        saveCounts(targetLoader.values, totalLoader.values);
    }

    /** A loader failed: the user is told, and the screen closes. */
    public void showError(Exception exception) {
        // Only the first error is reported. It is also ignored once a save has begun, unless the
        // caller clears done.
        if (done) {
            return;
        }
        done = true;
        if (targetLoader != null) {
            targetLoader.cancel();
        }
        if (totalLoader != null) {
            totalLoader.cancel();
        }
        Log.w(TAG, "achievement check failed", exception);
        if (exception != null) {
            CrashLogger.logException(exception);
        }
        // The toast and finish happen only once, even if the screen is already closing.
        if (!isFinishing()) {
            Toast.makeText(this, R.string.cannot_view_database_error, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Counts the days from the start day on whose total reached the target in force and writes
     * the counts in one multi-path update.
     */
    public final void saveCounts(Map<String, Long> targets, Map<String, Long> totals) {
        // "yyyy-MM-dd" keys sort in date order. floorEntry then gives the newest target set on or
        // before a day.
        TreeMap<String, Long> targetsByDay = new TreeMap<>(targets);
        String startKey = DateFormats.dayKey(startDay);
        Map<String, Object> reached = new HashMap<>();
        int count = 0;
        // Totals are walked in day order so each reached day stores a running count. For example,
        // goals met on 2 March and 5 March store 1 and 2, and count ends at 2.
        for (Map.Entry<String, Long> total : new TreeMap<>(totals).entrySet()) {
            String day = total.getKey();
            // The newest total before the start day only says what was in force then.
            if (day.compareTo(startKey) < 0 || total.getValue() == null) {
                continue;
            }
            Map.Entry<String, Long> target = targetsByDay.floorEntry(day);
            // A day with no target in force yet, or a target of zero or less, never counts.
            if (target == null || target.getValue() == null || target.getValue() <= 0) {
                continue;
            }
            if (total.getValue() >= target.getValue()) {
                count++;
                reached.put(day, count);
            }
        }

        String userId = RemoteLogger.currentUserId();
        Map<String, Object> updates = new HashMap<>();
        // A null value removes the node, so with nothing reached no avmt-gls entry remains.
        updates.put("users/" + userId + "/avmt-gls", reached.isEmpty() ? null : reached);
        updates.put("users/" + userId + "/prf/flg/achGls", count);
        AppSession session = AppState.getInstance();
        UserPreferences preferences = session == null ? null : session.getPreferences();
        // The public profile gets the total only for users who use the team feature.
        if (UserPreferences.getUseTeamSafely(preferences)) {
            updates.put("pub/users/" + userId + "/achGls", count);
        }
        if (preferences != null) {
            preferences.setTotalGoalsReachedForAchievement(count);
        }
        if (session != null) {
            // session.achievements is today's running count, or null when today's goal was not
            // reached.
            Object today = reached.get(DateFormats.dayKey(new DateTime()));
            session.achievements = today instanceof Integer ? (Integer) today : null;
        }
        final int goals = count;
        DatabaseReference root = RemoteLogger.currentUserRef().getRoot();
        // All paths go in one updateChildren call, so they are written together or not at all.
        root.updateChildren(updates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error != null) {
                    // Cleared because showError does nothing while done is set.
                    done = false;
                    showError(error.toException());
                    return;
                }
                Bundle params = new Bundle();
                params.putInt("goals", goals);
                Analytics.getInstance(AchievementCheckerActivity.this).logEvent("achievements_rechecked", params);
                Intent data = new Intent();
                data.putExtra("achievement_goals", goals);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
