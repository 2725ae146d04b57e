/*
 * Lets the signed-in user view and edit their account. The screen starts disabled behind a
 * progress view, and once the data load succeeds, onDataLoaded fills in the photo, display name,
 * email and gender and re-enables the controls. Tapping gender writes a new value to the realtime
 * database profile, and the shown gender is redrawn from AppState when a snapshot keyed "prof"
 * arrives. Leaving by back or up goes through saveProfile, which closes at once when the name is
 * unchanged and otherwise updates the Firebase user's display name first, while
 * progressView.progressShown blocks a second save or logout during a running operation.
 */
package com.valrato.water.alarm.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.ObjectsCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.components.ProgressView;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseNetworkException;

import q3.AuthHelper;
import com.google.firebase.database.DataSnapshot;
import analytics.Analytics;
import common.LogoutListener;
import app.handlers.AppState;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import e.CrashLogger;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import app.ui.BaseActivity;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = Analytics.tag("AccountActivity");
    public ViewGroup rootView;
    public ProgressView progressView;
    public ImageView profileImage;
    public EditText nameField;
    public TextView genderText;
    public ImageView genderImage;
    public View genderLayout;
    public TextView emailText;
    /**
     * Name shown once data loaded; saveProfile compares the field text with it to decide whether
     * anything needs saving, and writes it back into the field when an update fails.
     */
    public String originalName = null;
    public Toolbar toolbar;
    /**
     * Per-instance flags: the first limits the tried event to one log per screen instance, the
     * second drops the snackbar's vote action once the user has voted.
     */
    public boolean triedChangeProfileImage = false;
    public boolean votedChangeProfileImage = false;

    public AccountActivity() {
        super(AccountActivity.class.getSimpleName());
    }

    /**
     * Locks every editable control while the progress view is up, and progressView.progressShown
     * then lets logout and saveProfile ignore repeated taps.
     */
    public final void showLoading() {
        progressView.show(true, false, 20);
        toolbar.setEnabled(false);
        genderText.setEnabled(false);
        nameField.setEnabled(false);
        profileImage.setEnabled(false);
    }

    public final void hideLoading() {
        toolbar.setEnabled(true);
        genderText.setEnabled(true);
        nameField.setEnabled(true);
        profileImage.setEnabled(true);
        progressView.reset();
    }

    /**
     * Back does not call super: it saves the name, and the screen closes only through
     * saveProfile's finish(), so a back press during a pending save is ignored.
     */
    @Override
    public void onBackPressed() {
        saveProfile();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Cycles the stored gender: 2 becomes 1, 1 becomes 2, and any other value, including none,
        // becomes 1. Only the database is written here; the label and icon change when onSnapshot
        // sees the "prof" key and calls refreshGenderView.
        if (id == R.id.gender_value_layout) {
            Integer gender = UserProfile.getGenderSafely(AppState.getInstance().getProfile()).id;
            if (gender != null && gender == 2) {
                AuthHelper.getUserProfileRef().child("gndr").setValue(1);
            } else if (gender != null && gender == 1) {
                AuthHelper.getUserProfileRef().child("gndr").setValue(2);
            } else {
                AuthHelper.getUserProfileRef().child("gndr").setValue(1);
            }
        } else if (id == R.id.image) {
            if (!triedChangeProfileImage) {
                triedChangeProfileImage = true;
                Analytics.getInstance(v.getContext()).logEvent("tried_change_profile_img", null);
            }

            // change profile image is not supported yet
            Snackbar snackbar = Snackbar.make(rootView, R.string.feature_coming_soon, Snackbar.LENGTH_LONG);
            // The vote action is attached only until the user has voted once in this instance;
            // later taps show the snackbar without it.
            if (!votedChangeProfileImage) {
                snackbar.setAction(R.string.feature_coming_soon_vote_action, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        votedChangeProfileImage = true;
                        Analytics.getInstance(v.getContext()).logEvent("voted_change_profile_img", null);
                        Toast.makeText(v.getContext(), R.string.dialog_purchase_title, Toast.LENGTH_LONG).show();
                    }
                });
            }
            snackbar.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_activity);
        rootView = findViewById(R.id.root);
        progressView = rootView.findViewById(R.id.progress);
        toolbar = rootView.findViewById(R.id.toolbar);
        profileImage = rootView.findViewById(R.id.image);
        nameField = rootView.findViewById(R.id.name);
        emailText = rootView.findViewById(R.id.email_value);
        genderLayout = rootView.findViewById(R.id.gender_value_layout);
        genderText = genderLayout.findViewById(R.id.gender_value);
        genderImage = genderLayout.findViewById(R.id.gender_value_image);
        // Controls stay disabled until onDataLoaded calls hideLoading, so no edit can happen
        // before the profile is shown.
        showLoading();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initDataLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.account, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.logout) {
            // A logout tap while a sign-out or save is running is ignored; LogoutListener receives
            // the completed sign-out task.
            if (!progressView.progressShown) {
                showLoading();
                Task<Void> signOutController = AuthUI.getInstance().signOut(this);
                signOutController.addOnCompleteListener(new LogoutListener(this));
            }
            return true;
        } else if (id == android.R.id.home) {
            saveProfile();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDataState();
    }

    @Override
    public void onSnapshot(DataSnapshot event) {
        // ObjectsCompat.equals tolerates a null key; only the "prof" key triggers a redraw of the
        // gender view.
        if (ObjectsCompat.equals(event.getKey(), "prof")) {
            refreshGenderView();
        }
    }

    @Override
    public void onDataLoaded() {
        FirebaseUser userRepo = AppState.getInstance().firebaseUser;
        Uri photoUri = AuthHelper.getPhotoUrl();
        // With no photo URI the anonymous drawable is set directly; otherwise Glide loads the
        // photo circle-cropped with full disk caching, showing the same drawable while loading, on
        // error and for a null model.
        if (photoUri == null) {
            profileImage.setImageResource(R.drawable.nav_anonymous_profile);
        } else {
            Glide.with(this)
                    .load(photoUri)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .circleCrop()
                            .placeholder(R.drawable.nav_anonymous_profile)
                            .error(R.drawable.nav_anonymous_profile)
                            .fallback(R.drawable.nav_anonymous_profile))
                    .into(profileImage);
        }
        // Click listeners are attached only here, so taps on the photo or gender row before the
        // data has loaded do nothing.
        profileImage.setOnClickListener(this);
        nameField.setText(originalName = AuthHelper.getDisplayName());
        refreshGenderView();
        genderLayout.setOnClickListener(this);
        emailText.setText(userRepo.getEmail());
        hideLoading();
    }

    @Override
    public void onDataLoadFailed() {
    }

    /**
     * Maps stored value 2 to the male icon and text and 1 to the female ones; any other value, or
     * none, hides the icon with INVISIBLE, which keeps its space, and shows the select prompt.
     */
    public final void refreshGenderView() {
        Integer gender = UserProfile.getGenderSafely(AppState.getInstance().getProfile()).id;
        if (gender != null && gender == 2) {
            genderImage.setVisibility(View.VISIBLE);
            genderImage.setImageResource(R.drawable.ic_male_24dp);
            genderText.setText(R.string.gender_male);
        } else if (gender != null && gender == 1) {
            genderImage.setVisibility(View.VISIBLE);
            genderImage.setImageResource(R.drawable.ic_female_24dp);
            genderText.setText(R.string.gender_female);
        } else {
            genderImage.setVisibility(View.INVISIBLE);
            genderText.setText(R.string.tab_to_select);
        }
    }

    /**
     * For example, if the field still matches originalName exactly, the screen closes with no
     * result set; any other text, even the same name with a trailing space, is sent as the new
     * display name.
     */
    public final void saveProfile() {
        final String newName = nameField.getText().toString();
        if (TextUtils.equals(newName, originalName)) {
            finish();
            return;
        }

        if (progressView.progressShown) {
            return; // no double taps
        }

        showLoading();
        // setDisplayName marks the name as removed only when newName == null, which is never true
        // here because toString() never returns null.
        final UserProfileChangeRequest request = new UserProfileChangeRequest.Builder().setDisplayName(newName).build();
        AppState.getInstance().firebaseUser.updateProfile(request).addOnCompleteListener(new OnCompleteListener<Void>() {

            @Override
            public void onComplete(Task<Void> task) {
                // On success the caller gets RESULT_OK with profile.updated set to true before the
                // screen closes.
                if (task.isSuccessful()) {
                    Intent data = new Intent();
                    data.putExtra("profile.updated", true);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    // Network failures only show the offline message; other failures are logged
                    // and sent to CrashLogger before the generic error message, and both paths end
                    // loading so the user can retry.
                    if (task.getException() != null && task.getException() instanceof FirebaseNetworkException) {
                        hideLoading();
                        Toast.makeText(AccountActivity.this, getString(R.string.intro_offline), Toast.LENGTH_LONG).show();
                    } else {
                        Log.e(TAG, "User profile update failed.", task.getException());
                        CrashLogger.logException(task.getException());
                        hideLoading();
                        Toast.makeText(AccountActivity.this, getString(R.string.error_updating_user), Toast.LENGTH_LONG).show();
                    }
                    // Restoring the old name makes the next back press find no change and close
                    // the screen instead of retrying the update.
                    nameField.setText(originalName);
                }
            }
        });
    }
}
