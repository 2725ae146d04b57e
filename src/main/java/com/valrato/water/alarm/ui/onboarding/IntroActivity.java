package com.valrato.water.alarm.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;

import app.ui.BaseActivity;
import bratevel.CallbackAdapter;
import q3.AuthHelper;
import units.UnitSystem;

/**
 * First screen of a new user (and of an anonymous one from the settings' account entry): the
 * unit system, then "start now" signs in (anonymously; an anonymous user stays the same user) and
 * stores the unit in prf/prof. Done, CallbackAdapter (kind 4) opens the quick goal screen with
 * unit, in a new task.
 */
public class IntroActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "IntroActivity";

    /** CallbackAdapter's kind for the intro's sign-in task. */
    public static final int CALLBACK_KIND = 4;

    /** The unit system picked; the quick goal screen gets its id. */
    public UnitSystem unit = UnitSystem.DEFAULT;

    public RadioGroup unitGroup;
    public TextView errorView;
    public View progressView;
    public View startButton;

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
        unitGroup.setOnCheckedChangeListener((group, checkedId) ->
                unit = checkedId == R.id.intro_unit_us ? UnitSystem.US : UnitSystem.METRIC);
        startButton.setOnClickListener(this);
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
        AuthHelper.getRootRef().child(".info/connected").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Boolean connected = dataSnapshot.getValue(Boolean.class);
                if (connected != null && connected) {
                    signInAndSaveUnit();
                } else {
                    showError(R.string.intro_offline);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                showError(R.string.intro_start_now_failed);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void signInAndSaveUnit() {
        final int unitId = unit.id;
        Task<Void> saved = FirebaseAuth.getInstance().signInAnonymously()
                .onSuccessTask(result -> AuthHelper.getUserProfileRef()
                        .child(UserProfile.UNIT_TYPE_ID_KEY).setValue(unitId));
        ((Task) saved).addOnCompleteListener(this, new CallbackAdapter(this, CALLBACK_KIND));
    }

    private void showError(int messageRes) {
        errorView.setText(messageRes);
        errorView.setVisibility(View.VISIBLE);
        setBusy(false);
    }

    private void setBusy(boolean busy) {
        startButton.setEnabled(!busy);
        progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
        if (busy) {
            errorView.setVisibility(View.GONE);
        }
    }
}
