package com.valrato.water.alarm.ui.team.friend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;

import java.util.Locale;
import java.util.Timer;

import achievements.AchievementState;
import achievements.WeightQueries;
import app.dashboard.FriendLoadCallback;
import app.handlers.AppSession;
import app.handlers.AppState;
import app.ui.BaseActivity;
import friend.list.FriendDetailTask;
import q3.AuthHelper;
import units.AmountFormatter;
import units.UnitSystem;

/**
 * One friend of the team (extra "fried_user_id", from the friends list): name, picture, today's
 * intake against the target, goals reached. The record pub/users/&lt;friend&gt; is listened to while
 * the screen is started (FriendLoadCallback kind 1); refreshTimer ends the wait with an error when
 * it does not come in time (FriendDetailTask). The user can remove the friend.
 */
public class FriendDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "FriendDetailActivity";

    /** The friend's uid; the friends list spells the key this way. */
    public static final String EXTRA_FRIEND_USER_ID = "fried_user_id";

    /** How long the screen waits for the friend's record. */
    public static final long LOAD_TIMEOUT_MS = 1000L;

    public String friendId;
    /** The friend's record, null until it came (or when there is none). */
    public Challenge challenge;
    public Timer refreshTimer;

    public ImageView avatarView;
    public TextView nameView;
    public TextView intakeView;
    public TextView percentView;
    public ProgressBar progressBar;
    public TextView goalsView;
    public TextView errorView;

    private DatabaseReference friendRef;
    private ValueEventListener friendListener;

    public FriendDetailActivity() {
        super(TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A start without the uid, or with an empty one, closes the screen before any layout is
        // inflated.
        friendId = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_FRIEND_USER_ID);
        if (TextUtils.isEmpty(friendId)) {
            finish();
            return;
        }
        setContentView(R.layout.friend_detail_activity);
        avatarView = findViewById(R.id.friend_avatar);
        nameView = findViewById(R.id.friend_name);
        intakeView = findViewById(R.id.friend_intake);
        percentView = findViewById(R.id.friend_percent);
        progressBar = findViewById(R.id.friend_progress);
        goalsView = findViewById(R.id.friend_goals);
        errorView = findViewById(R.id.friend_error);
        findViewById(R.id.remove_friend_button).setOnClickListener(this);
        // The same names as the friend's row, for the shared-element transition.
        ViewCompat.setTransitionName(avatarView, "image_" + friendId);
        ViewCompat.setTransitionName(nameView, "name_" + friendId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without a uid there is nothing to listen to and no timeout to run.
        if (friendId == null) {
            return;
        }
        // The listener is added on every start and removed in onStop, so a stopped screen gets no
        // updates.
        friendRef = AuthHelper.getPublicUserRef(friendId);
        friendListener = new FriendLoadCallback(this, 1);
        friendRef.addValueEventListener(friendListener);
        // Keeps at most one timeout task pending.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // This runs once, after 1 s, on the Timer's own background thread, not the main thread.
        refreshTimer.schedule(new FriendDetailTask(this), LOAD_TIMEOUT_MS);
    }

    @Override
    protected void onStop() {
        if (friendRef != null && friendListener != null) {
            friendRef.removeEventListener(friendListener);
        }
        // A cancelled Timer takes no more tasks, so onStart always makes a new one.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onStop();
    }

    /** Remove friend: the friend leaves the user's team list, the screen closes. */
    @Override
    public void onClick(View v) {
        // Without a signed-in user the click does nothing and the screen stays open.
        if (v.getId() == R.id.remove_friend_button && AuthHelper.getUid() != null) {
            AuthHelper.getFriendsRef().child(friendId).removeValue();
            // RESULT_OK tells the opening screen that a friend was removed.
            setResult(RESULT_OK);
            finish();
        }
    }

    private static UnitSystem unitSystem() {
        AppSession session = AppState.getInstance();
        // Without a session the default unit system is used, so amounts still show.
        return session == null ? UnitSystem.DEFAULT : session.getUnitSystem();
    }

    /**
     * Shows the friend's record as the friends list does: intake counts when it was written today,
     * the percent is kept within 0 to 100. No record shows the load error.
     */
    public static void showChallenge(FriendDetailActivity activity) {
        Challenge item = activity.challenge;
        // The record can arrive after the screen began closing, or when the views were never
        // inflated. Then nothing is drawn.
        if (activity.isFinishing() || activity.nameView == null) {
            return;
        }
        if (item == null) {
            showLoadError(activity);
            return;
        }
        activity.errorView.setVisibility(View.GONE);
        AchievementState today = WeightQueries.forToday(null);
        // Intake written on an earlier day counts as 0, so yesterday's unchanged record shows an
        // empty day.
        long intake = item.getLastUpdated() != null && today.interval.contains(item.getLastUpdated())
                ? Challenge.getIntakeSafely(item, 0L) : 0L;
        UnitSystem unitSystem = unitSystem();
        long target = Challenge.getTargetSafely(item, unitSystem);
        // The division is in double, so it cannot throw. For example, 1500 of 2000 gives 75, and
        // 2500 of 2000 gives 125, shown as 100.
        int percent = (int) Math.max(0L, Math.min(100L, Math.round(((double) intake / target) * 100.0d)));
        AmountFormatter formatter = new AmountFormatter(unitSystem);
        activity.nameView.setText(Challenge.getNameSafely(item));
        activity.intakeView.setText(formatter.format(intake) + " "
                + activity.getString(R.string.wep_profile_main_daily_intake_limit, formatter.format(target)));
        // The default locale makes the digits follow the user's language.
        activity.percentView.setText(String.format(Locale.getDefault(), "%d%%", percent));
        activity.progressBar.setMax(100);
        activity.progressBar.setProgress(percent);
        Integer goals = item.getTotalGoalsReachedForAchievement();
        // A missing count shows as 0.
        activity.goalsView.setText(activity.getString(R.string.friend_goals_reached, goals == null ? 0 : goals));
        Glide.with(activity).load(item.getImageLink())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.profile_placeholder).circleCrop())
                .into(activity.avatarView);
    }

    /** The friend's record could not be read, or did not come in time. */
    public static void showLoadError(FriendDetailActivity activity) {
        // errorView is null when onCreate closed the screen before inflating.
        if (activity.errorView != null) {
            activity.errorView.setVisibility(View.VISIBLE);
        }
    }
}
