package com.valrato.water.alarm.ui.team;

import bb.DataError;
import bb.DataListener;
import bb.ReminderEvent;

import kb.DataParser;

import q3.AuthHelper;

import t3.ProfileUtils;
import t3.UserFlags;

/**
 * Loads the profile. Unlike the flags, a missing profile is treated as a failure, because its name
 * is overwritten and it is saved back.
 */
public class TeamLoadListener implements DataListener {

    public final UserLoadListener user;

    public final UserFlags flags;

    public TeamLoadListener(
            final UserLoadListener user,
            final UserFlags flags) {
        this.user = user;
        this.flags = flags;
    }

    @Override
    public void onDataChange(final ReminderEvent dataSnapshot) {
        final ProfileUtils profile = DataParser.convert(
                dataSnapshot.data.node.getValue(), ProfileUtils.class);

        if (profile == null) {
            user.connection.activity.showStartError();
        } else {
            // Keys are ordered, so limitToLast(1) returns only the newest target entry.
            AuthHelper.getTargetsRef()
                    .orderByKey().limitToLast(1)
                    .addValueListener(new UnitLoadListener(this, profile));
        }
    }

    @Override
    public void onError(final DataError databaseError) {
        user.connection.activity.showStartError();
    }
}
