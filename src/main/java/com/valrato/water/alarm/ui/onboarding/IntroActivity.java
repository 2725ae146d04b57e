package com.valrato.water.alarm.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;

import app.handlers.CallbackHandler;
import app.ui.BaseActivity;
import bratevel.CallbackAdapter;
import q3.AuthHelper;
import units.UnitSystem;

/**
 * First screen of a new user: the unit system, then "start now" signs in (anonymously; an
 * anonymous user stays the same user) and stores the unit in prf/prof. Done, CallbackAdapter
 * (kind 4) opens the quick goal screen with unit, in a new task. Opened from the settings' account
 * entry ({@link #EXTRA_SIGN_IN}), "start now" signs the anonymous user in through FirebaseUI's
 * sign-in instead: the sign-in's credential is linked to that user, who keeps uid and data, and
 * the screen closes with RESULT_OK.
 */
public class IntroActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "IntroActivity";

    /** CallbackAdapter's kind for the intro's sign-in task. */
    public static final int CALLBACK_KIND = 4;

    /** True: an anonymous user signs in from the settings' account entry. */
    public static final String EXTRA_SIGN_IN = "intro.sign_in";

    /** Request code of FirebaseUI's sign-in screen. */
    public static final int REQUEST_SIGN_IN = 1016;

    /** The unit system picked; the quick goal screen gets its id. */
    public UnitSystem unit = UnitSystem.DEFAULT;

    public RadioGroup unitGroup;
    public TextView errorView;
    public View progressView;
    public View startButton;

    /** Listens to the connected flag until it turns true; null when no start is pending. */
    private ValueEventListener connectedListener;

    public IntroActivity() {
        super(TAG);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, IntroActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);
        unitGroup = findViewById(R.id.intro_unit_group);
        errorView = findViewById(R.id.intro_error);
        progressView = findViewById(R.id.intro_progress);
        startButton = findViewById(R.id.intro_start_button);
        unitGroup.check(unit == UnitSystem.US ? R.id.intro_unit_us : R.id.intro_unit_metric);
        // Any checked button other than the US one selects METRIC.
        unitGroup.setOnCheckedChangeListener((group, checkedId) ->
                unit = checkedId == R.id.intro_unit_us ? UnitSystem.US : UnitSystem.METRIC);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (connectedListener != null) {
            // A pending connection check must not sign in or show errors once the screen is gone.
            AuthHelper.getRootRef().child(".info/connected").removeEventListener(connectedListener);
            connectedListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.intro_start_button) {
            start();
        }
    }

    /** Checks the connection first: offline, the user is told and may try again. */
    private void start() {
        setBusy(true);
        final DatabaseReference connectedRef = AuthHelper.getRootRef().child(".info/connected");
        // Pressing start again replaces the earlier check, so only one listener answers.
        if (connectedListener != null) {
            connectedRef.removeEventListener(connectedListener);
        }
        connectedListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Boolean connected = dataSnapshot.getValue(Boolean.class);
                // Listening stops at the first true. A false shows the offline message but keeps
                // listening: if the connection comes back, the start goes on by itself, and
                // setBusy hides the message again.
                if (connected != null && connected) {
                    connectedRef.removeEventListener(this);
                    connectedListener = null;
                    setBusy(true);
                }
                // When opened from the account entry, FirebaseUI's sign-in replaces the anonymous
                // start.
                if (connected != null && connected && getIntent().getBooleanExtra(EXTRA_SIGN_IN, false)) {
                    startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().build(), REQUEST_SIGN_IN);
                } else if (connected != null && connected) {
                    signInAndSaveUnit();
                } else {
                    showError(R.string.intro_offline);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The start button is enabled again, so the user can retry.
                connectedListener = null;
                showError(R.string.intro_start_now_failed);
            }
        };
        connectedRef.addValueEventListener(connectedListener);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void signInAndSaveUnit() {
        // The unit is taken when the sign-in starts. Changing the radio button afterwards does not
        // affect what is stored.
        final int unitId = unit.id;
        // The profile is written only after the sign-in succeeded. A failure of either step
        // reaches CallbackAdapter as a failed task.
        Task<Void> saved = FirebaseAuth.getInstance().signInAnonymously()
                .onSuccessTask(result -> AuthHelper.getUserProfileRef()
                        .child(UserProfile.UNIT_TYPE_ID_KEY).setValue(unitId));
        ((Task) saved).addOnCompleteListener(this, new CallbackAdapter(this, CALLBACK_KIND));
    }

    /** FirebaseUI's answer: its credential is linked to the anonymous user (CallbackHandler.then). */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        IdpResponse response = IdpResponse.fromResultIntent(data);
        if (response == null) {
            setBusy(false); // the user left the sign-in
            return;
        }
        if (resultCode != RESULT_OK) {
            showError(R.string.intro_start_now_failed);
            return;
        }
        ((Task) FirebaseAuth.getInstance().signInAnonymously())
                .continueWithTask(new CallbackHandler(response.getCredentialForLinking(), 0))
                .addOnCompleteListener(this, task -> {
                    // Success means the credential was linked to the anonymous user, who keeps
                    // their uid and data.
                    if (task.isSuccessful()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showError(R.string.intro_start_now_failed);
                    }
                });
    }

    /**
     * Showing an error always ends the busy state, so start can be pressed again.
     */
    private void showError(int messageRes) {
        errorView.setText(messageRes);
        errorView.setVisibility(View.VISIBLE);
        setBusy(false);
    }

    private void setBusy(boolean busy) {
        startButton.setEnabled(!busy);
        progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
        if (busy) {
            // A new attempt hides the message of the previous one.
            errorView.setVisibility(View.GONE);
        }
    }
}
