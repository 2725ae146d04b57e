/*
 * Builds the public record for the entered name, starting from the stored Challenge or an empty
 * one, and fills in name, intake, target, timestamp, photo link and achievement total. It also
 * sets the name on the shared profile and turns on useTeam in the shared flags. It then writes
 * everything through PublicNameActivity.saveUserData, first getting a short link via
 * ShortLinkListener when the record has no suffix yet.
 */
package com.valrato.water.alarm.ui.team;

import android.text.TextUtils;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import l4.LinkBuilderFactory;

import q3.AuthHelper;

import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;

public class ProfileSaveListener implements ValueEventListener {

    public final IntakeLoadListener intakeListener;

    public final long intake;

    public ProfileSaveListener(
            final IntakeLoadListener intakeListener,
            final long intake) {
        this.intakeListener = intakeListener;
        this.intake = intake;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        Challenge userData = dataSnapshot.getValue(Challenge.class);
        if (userData == null) {
            userData = new Challenge();
        }

        userData.setName(intakeListener.unit.team.user.connection.name);
        userData.setIntake(intake);
        userData.setTarget(intakeListener.target);
        userData.setLastUpdated(System.currentTimeMillis());
        // Every submission clears a previous quit and refreshes lastUpdated, even for an existing
        // record.
        userData.setDidQuit(false);
        userData.setImageLink(
                AuthHelper.getPhotoUrl() == null ? null : AuthHelper.getPhotoUrl().toString());
        userData.setTotalGoalsReachedForAchievement(
                Challenge.getTotalGoalsReachedForAchievementSafely(
                        intakeListener.unit.team.flags));

        // These edits change the profile and flags objects held by UnitLoadListener and
        // TeamLoadListener, which are the same objects later passed to saveUserData.
        intakeListener.unit.profile.setName(
                intakeListener.unit.team.user.connection.name);
        // set the useTeam value
        intakeListener.unit.team.flags.setUseTeam(true);

        // An existing suffix is reused, so a short link is built only when the stored record lacks
        // one.
        if (!TextUtils.isEmpty(userData.getShortLinkSuffix())) {
            PublicNameActivity.saveUserData(
                    intakeListener.unit.team.user.connection.activity,
                    userData,
                    intakeListener.unit.team.flags,
                    intakeListener.unit.profile);
        } else {
            final PublicNameActivity activity = intakeListener.unit.team.user
                    .connection.activity;
            LinkBuilderFactory.getInstance(activity)
                    .buildShortLink(activity, new ShortLinkListener(this, userData));
        }
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        intakeListener.unit.team.user.connection.activity.showStartError();
    }
}
