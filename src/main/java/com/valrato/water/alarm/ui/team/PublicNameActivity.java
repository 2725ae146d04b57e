/*
 * Screen where the user enters the name shown to their team. After a data load it prefills the
 * field from the stored profile or the signed-in display name. On submit it validates the name and
 * starts a chain of single-read database listeners (connection, flags, profile, target, intake,
 * public record) that ends in saveUserData. Each step reaches back to this activity through its
 * references, and every failure shows the start error or the offline message, both of which
 * re-enable the inputs for another attempt.
 */
package com.valrato.water.alarm.ui.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import b4.EditorActionForwarder;

import com.google.firebase.database.DatabaseReference;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;

import androidx.core.text.HtmlCompat;

import l4.SaveCompleteListener;

import analytics.Analytics;

import q3.AuthHelper;

import app.handlers.AppState;
import app.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class PublicNameActivity extends BaseActivity
        implements View.OnClickListener {

    public static final String TAG = "PublicUserNameActivity";

    public static final int DEFAULT_CODE = RESULT_CANCELED;

    /** Request code under which the friends list opens this screen for the user's own entry. */
    public static final int REQUEST_CODE = 1092;

    public EditText nameField;
    public TextView descView;
    public TextView errorView;

    public Button finishButton;
    public Button cancelButton;

    public View progressView;

    /**
     * Off until the first failed validation or a prefilled name. Once on, every edit re-runs
     * validateName, so the error clears as soon as text is typed.
     */
    public boolean validateOnChange = false;

    public final TextView.OnEditorActionListener editorActionListener =
            new EditorActionForwarder(this);

    public final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(
                CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(
                CharSequence s, int start, int before, int count) {
            // Skips validation while nameField has not been assigned.
            if (nameField == null) {
                return;
            }

            if (validateOnChange) {
                final String name = nameField.getText().toString();
                validateName(name);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public PublicNameActivity() {
        super(TAG);
    }

    public static Intent newIntent(final Context context) {
        return new Intent(context, PublicNameActivity.class);
    }

    /**
     * Writes the public record, the profile and the flags in one updateChildren call, so the three
     * paths are applied together; SaveCompleteListener handles completion. For uid "abc" the keys
     * are "pub/users/abc/", "users/abc/prf/prof" and "users/abc/prf/flg". With no uid nothing is
     * written and the start error is shown.
     */
    public static void saveUserData(
            final PublicNameActivity activity,
            final Challenge userData,
            final UserPreferences flags,
            final UserProfile profile) {
        final DatabaseReference dataRef = AuthHelper.getRootRef();
        final String uid = AuthHelper.getUid();
        if (uid == null) {
            activity.showStartError();
        } else {
            // The analytics event is logged before the write, so it is recorded even if the update
            // later fails.
            final Analytics analytics = Analytics.getInstance(activity);
            final Bundle bundle = new Bundle();
            analytics.addCommonParams(activity, bundle);
            analytics.logEvent("team_name_entered", bundle);
            final Map<String, Object> update = new HashMap<>();
            update.put("pub/users/" + uid + "/", userData);
            update.put("users/" + uid + "/" + "prf" + "/" + "prof", profile);
            update.put("users/" + uid + "/" + "prf" + "/" + "flg", flags);
            dataRef.updateChildren(update)
                    .addOnCompleteListener(new SaveCompleteListener(activity, flags, profile));
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();

        if (id == R.id.finish_name_button) {
            submitName();
        } else if (id == R.id.cancel_name_button) {
            // Inputs are locked so no further clicks are handled while the activity finishes with
            // RESULT_CANCELED.
            disableInputs();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.team_public_name_activity);

        nameField = (EditText) findViewById(R.id.name);
        errorView = (TextView) findViewById(R.id.name_error);
        descView = (TextView) findViewById(R.id.name_desc);

        finishButton = (Button) findViewById(R.id.finish_name_button);
        cancelButton = (Button) findViewById(R.id.cancel_name_button);

        progressView = findViewById(R.id.progress);

        descView.setText(HtmlCompat.fromHtml(getString(R.string.team_enter_name_desc), HtmlCompat.FROM_HTML_MODE_LEGACY));
        nameField.addTextChangedListener(nameWatcher);

        // Inputs stay locked until the saved name is loaded and onDataLoaded re-enables them.
        disableInputs();

        initDataLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        nameField.removeTextChangedListener(nameWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDataState();
    }

    @Override
    public void onDataLoaded() {
        // The stored profile name wins, and the signed-in display name is used only when that is
        // empty. With neither, the field stays blank and change validation stays off until the
        // first submit.
        String name = UserProfile.getNameSafely(AppState.getInstance().getProfile(), null);
        if (TextUtils.isEmpty(name)) {
            name = AuthHelper.getDisplayName();
        }

        if (!TextUtils.isEmpty(name)) {
            nameField.setText(name);
            validateOnChange = true;
        }

        enableInputs();
    }

    @Override
    public void onDataLoadFailed() {
        // intentionally empty
    }

    /**
     * Detaches the click and editor-action listeners as well as disabling the views. This keeps a
     * pending click or keyboard action from starting a second submission while a save chain is
     * running.
     */
    public final void disableInputs() {
        cancelButton.setOnClickListener(null);
        finishButton.setOnClickListener(null);
        nameField.setOnEditorActionListener(null);
        nameField.setEnabled(false);
        finishButton.setEnabled(false);
        cancelButton.setEnabled(false);

        cancelButton.setVisibility(View.INVISIBLE);
        finishButton.setVisibility(View.INVISIBLE);

        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Reattaches the listeners removed by disableInputs and hides the progress view. It runs after
     * loading, after a failed validation and from the error paths of the save chain.
     */
    public final void enableInputs() {
        cancelButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        nameField.setOnEditorActionListener(editorActionListener);
        nameField.setEnabled(true);
        finishButton.setEnabled(true);
        cancelButton.setEnabled(true);

        cancelButton.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.VISIBLE);

        progressView.setVisibility(View.GONE);

        // Focus is requested in a posted runnable, so it runs on a later pass of the UI thread
        // rather than while the views are being re-enabled.
        nameField.post(nameField::requestFocus);

        // Places the cursor at the end of any prefilled or previously typed name.
        if (!TextUtils.isEmpty(nameField.getText())) {
            nameField.setSelection(nameField.getText().length());
        }
    }

    public final void showStartError() {
        errorView.setText(R.string.intro_start_now_failed);

        descView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        enableInputs();
    }

    /**
     * Inputs are locked before validation. On an invalid name, validateName has already called
     * enableInputs, so the early return leaves the screen editable.
     */
    public final void submitName() {
        disableInputs();

        final String name = nameField.getText().toString();
        final boolean validName = validateName(name);
        if (!validName) {
            // return focus to the name field
            nameField.requestFocus();

            // force the keyboard for the name field to show up, too
            final Context context = nameField.getContext();
            final InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT);
            return;
        }

        // start by checking connectivity
        AuthHelper.getRootRef().child(".info/connected")
                .addListenerForSingleValueEvent(new ConnectionListener(this, name));
    }

    /**
     * Returns false for null or empty text after showing the error and re-enabling the inputs. Any
     * non-empty name, even one of only spaces, passes and restores the description.
     */
    public final boolean validateName(final String name) {
        if (TextUtils.isEmpty(name)) {
            errorView.setText(R.string.team_enter_name_error);

            descView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);

            enableInputs();
            validateOnChange = true;

            return false;
        }

        errorView.setText(null);

        descView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        return true;
    }
}
