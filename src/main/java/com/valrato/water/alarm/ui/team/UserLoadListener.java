package com.valrato.water.alarm.ui.team;

import bb.DataError;
import bb.DataListener;
import bb.ReminderEvent;

import kb.DataParser;

import q3.AuthHelper;

import t3.UserFlags;

/**
 * Loads the user flags. Missing flags become a fresh UserFlags instead of an error, because a new
 * user may have none yet.
 */
public class UserLoadListener implements DataListener {

    public final ConnectionListener connection;

    public UserLoadListener(final ConnectionListener connection) {
        this.connection = connection;
    }

    @Override
    public void onDataChange(final ReminderEvent dataSnapshot) {
        UserFlags flags = DataParser.convert(
                dataSnapshot.data.node.getValue(), UserFlags.class);
        if (flags == null) {
            flags = new UserFlags();
        }

        AuthHelper.getUserProfileRef()
                .addValueListener(new TeamLoadListener(this, flags));
    }

    @Override
    public void onError(final DataError databaseError) {
        connection.activity.showStartError();
    }
}
