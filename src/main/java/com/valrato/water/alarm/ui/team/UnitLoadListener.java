package com.valrato.water.alarm.ui.team;

import bb.DataError;
import bb.DataListener;
import bb.ReminderEvent;

import kb.DataParser;

import n4.ChildFinder;

import q3.AuthHelper;

import t3.ProfileUtils;

import v3.ProFeatureList;

/**
 * Works out the daily target. It uses the newest stored target, or the default for the profile's
 * unit when none exists or it cannot be read as a Long.
 */
public class UnitLoadListener implements DataListener {

    public final TeamLoadListener team;

    public final ProfileUtils profile;

    public UnitLoadListener(
            final TeamLoadListener team,
            final ProfileUtils profile) {
        this.team = team;
        this.profile = profile;
    }

    @Override
    public void onDataChange(final ReminderEvent dataSnapshot) {
        final ReminderEvent unitSnapshot =
                ChildFinder.getFirst(dataSnapshot.getChildren(), null);
        Long unitValue = null;
        if (unitSnapshot != null) {
            unitValue = DataParser.convert(
                    unitSnapshot.data.node.getValue(), Long.class);
        }

        // The resulting value is passed on as the target, even though the variable is named unit.
        final long unit = unitValue == null ?
                ProFeatureList.getDefaultTarget(ProfileUtils.getUnitSafely(profile)) :
                unitValue;
        AuthHelper.getIntakesRef()
                .orderByKey().limitToLast(1)
                .addValueListener(new IntakeLoadListener(this, unit));
    }

    @Override
    public void onError(final DataError databaseError) {
        team.user.connection.activity.showStartError();
    }
}
