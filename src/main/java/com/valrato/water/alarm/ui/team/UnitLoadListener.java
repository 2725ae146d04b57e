package com.valrato.water.alarm.ui.team;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import n4.ChildFinder;

import q3.AuthHelper;

import t3.ProfileUtils;

import v3.ProFeatureList;

/**
 * Works out the daily target. It uses the newest stored target, or the default for the profile's
 * unit when none exists or it cannot be read as a Long.
 */
public class UnitLoadListener implements ValueEventListener {

    public final TeamLoadListener team;

    public final ProfileUtils profile;

    public UnitLoadListener(
            final TeamLoadListener team,
            final ProfileUtils profile) {
        this.team = team;
        this.profile = profile;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        final DataSnapshot unitSnapshot =
                ChildFinder.getFirst(dataSnapshot.getChildren(), null);
        Long unitValue = null;
        if (unitSnapshot != null) {
            unitValue = unitSnapshot.getValue(Long.class);
        }

        // The resulting value is passed on as the target, even though the variable is named unit.
        final long unit = unitValue == null ?
                ProFeatureList.getDefaultTarget(ProfileUtils.getUnitSafely(profile)) :
                unitValue;
        AuthHelper.getIntakesRef()
                .orderByKey().limitToLast(1)
                .addListenerForSingleValueEvent(new IntakeLoadListener(this, unit));
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        team.user.connection.activity.showStartError();
    }
}
