/*
 * Shows the signed-in user's invite link and lets them copy it or pass it to a share sheet. The
 * controls stay disabled under a progress indicator until the public user record has been read.
 * onDataLoaded attaches a value listener to that record, and the first snapshot detaches the
 * listener, stores the record in profile and fills the link text through startMigration, which
 * also enables the controls. When AppState asks for a timed load, a one-second Timer races the
 * listener; if it fires first it shows an error snackbar and enables the controls with whatever
 * profile holds. Copy and share both build their link from profile at the moment they are tapped.
 */
package com.valrato.water.alarm.ui.team;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;
import com.valrato.water.alarm.ui.components.ProgressView;
import snackbar.SnackbarUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import analytics.Analytics;
import app.handlers.AppState;
import app.ui.BaseActivity;
import q3.AuthHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Add a friend: the user's invite link, to copy or share (the friends list's invite button).
 */
public class ShareProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until a snapshot of the public user record arrives, and reset to null at the start of
     * every load; copy and share read it directly.
     */
    private Challenge profile = null;
    /**
     * Kept in fields so onStop can detach the listener from the same reference it was attached to.
     */
    DatabaseReference profileReference = null;
    ValueEventListener profileListener = null;

    /**
     * One-second fallback for timed loads; a new one replaces the old on each load, and it is
     * cancelled by the first snapshot or by onStop.
     */
    private Timer timer = null;

    private ViewGroup rootView;
    private ProgressView progressView;
    private TextView shareLinkText;
    private View copyLinkView;
    private View shareLinkView;

    public ShareProfileActivity() {
        super("ShareProfileActivity");
    }

    public static Intent newIntent(Context ctx) {
        Intent intent = new Intent(ctx, ShareProfileActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_share_activity);

        rootView = findViewById(R.id.root);
        progressView = findViewById(R.id.progress);
        shareLinkText = findViewById(R.id.share_link_text);
        copyLinkView = findViewById(R.id.action_copy_link_text);
        shareLinkView = findViewById(R.id.action_share_link_text);

        // Puts the screen in its loading state before anything is read, so the link can't be
        // copied or shared while the profile is still missing.
        tryProceed();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.action_add_friend);
        }

        initDataLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkDataState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener and timer are dropped when the activity leaves the screen. checkDataState
        // in onResume loads the profile again only for a new session (onDataLoaded).
        if (profileReference != null && profileListener != null) {
            profileReference.removeEventListener(profileListener);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDataLoadFailed() {
        // NO OPT
    }

    @Override
    public void onDataLoaded() {
        startQuickGoal();
    }

    /**
     * Returns the controls to the loading state, forgets any earlier profile and starts a fresh
     * read of the public user record.
     */
    private void startQuickGoal() {
        tryProceed();

        profile = null;
        profileReference = AuthHelper.getPublicUserRef();

        profileListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (timer != null) {
                    timer.cancel();
                }
                // Detaches itself on the first callback, so later changes to the record don't
                // rewrite the link text; the listener behaves as a single fetch.
                profileReference.removeEventListener(this);
                // Firebase gives null when the record has no data, and startMigration then shows
                // the text error if no link can be built from it.
                profile = dataSnapshot.getValue(Challenge.class);
                startMigration();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only reports the error; the controls stay disabled unless the timed fallback
                // below enables them.
                showError();
            }
        };

        if (AppState.useTimedLoad()) {
            // Timer tasks run on a background thread, so the fallback is posted to the main looper
            // before it touches any views.
            final Handler handler = new Handler(Looper.getMainLooper());
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // After 1000 ms without a snapshot, shows the error and still enables the controls
            // with whatever profile holds, which is null after the reset above.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                            startMigration();
                        }
                    });
                }
            }, 1000);
        }

        profileReference.addValueEventListener(profileListener);
    }

    private void startMigration() {
        // A null link shows the literal text error, but the controls are enabled either way.
        Uri link = Challenge.getDynamicLinkOrNull(profile);

        if (link == null) {
            shareLinkText.setText("error");
        } else {
            shareLinkText.setText(link.toString());
        }

        shareLinkText.setOnClickListener(this);
        copyLinkView.setOnClickListener(this);
        shareLinkView.setOnClickListener(this);

        applyTaskDescription();
    }

    /**
     * Per-instance guards: the coming-soon event is logged once, and the vote action is offered
     * until the user has tapped it once.
     */
    private boolean imageClickTracked;
    private boolean voteClicked;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.name_container) {
            startActivityForResult(PublicNameActivity.newIntent(this), 1091);
        } else if (id == R.id.image) {
            if (!imageClickTracked) {
                imageClickTracked = true;
                Analytics.getInstance(v.getContext()).logFeatureComingSoonShown();
            }
            Snackbar snackbar = SnackbarUtil.makeFromRes(rootView, R.string.feature_coming_soon, Snackbar.LENGTH_LONG);
            if (!voteClicked) {
                snackbar.setAction(R.string.feature_coming_soon_vote_action, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        voteClicked = true;
                        Analytics.getInstance(view.getContext()).logFeatureComingSoonVote();
                        Toast.makeText(view.getContext(), R.string.dialog_purchase_title, Toast.LENGTH_LONG).show();
                    }
                });
            }
            snackbar.show();
        } else if (id == R.id.share_link_text) {
            // Tapping the link text and the share action both open the share sheet; only the copy
            // action copies.
            startInitialSync();
        } else if (id == R.id.action_copy_link_text) {
            startBetaOpti();
        } else if (id == R.id.action_share_link_text) {
            startInitialSync();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up leaves with RESULT_CANCELED; any other item returns false without calling super.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return false;
    }

    private void startInitialSync() {
        Analytics.getInstance(this).logShareLink(this);
        Intent intent = ShareLinkHelper.createShareIntent(this, profile);
        startActivity(intent);
    }

    private void startBetaOpti() {
        Analytics.getInstance(this).logCopyLink(this);
        Uri link = Challenge.getDynamicLinkOrNull(profile);
        // copyToClipboard reports success as a boolean, which picks the toast; the failure toast
        // reuses the generic start-failed text.
        boolean success = ShareLinkHelper.copyToClipboard(this, link);
        if (success) {
            Toast.makeText(this, getString(R.string.copied_to_clipboard_info), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.intro_start_now_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void tryProceed() {
        // Loading state: progress shown and all three link controls disabled. applyTaskDescription
        // is its inverse.
        progressView.show(true, false, 20);
        shareLinkText.setEnabled(false);
        copyLinkView.setEnabled(false);
        shareLinkView.setEnabled(false);
    }

    private void applyTaskDescription() {
        shareLinkText.setEnabled(true);
        copyLinkView.setEnabled(true);
        shareLinkView.setEnabled(true);
        progressView.reset();
    }

    private void showError() {
        SnackbarUtil.makeFromRes(rootView, R.string.intro_start_now_failed, Snackbar.LENGTH_LONG).show();
    }

}
