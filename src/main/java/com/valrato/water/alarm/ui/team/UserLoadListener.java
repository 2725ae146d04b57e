package com.valrato.water.alarm.ui.team;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import q3.AuthHelper;

import t3.UserFlags;

/**
 * Loads the user flags. Missing flags become a fresh UserFlags instead of an error, because a new
 * user may have none yet.
 */
public class UserLoadListener implements ValueEventListener {

    public final ConnectionListener connection;

    public UserLoadListener(final ConnectionListener connection) {
        this.connection = connection;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        UserFlags flags = dataSnapshot.getValue(UserFlags.class);
        if (flags == null) {
            flags = new UserFlags();
        }

        AuthHelper.getUserProfileRef()
                .addListenerForSingleValueEvent(new TeamLoadListener(this, flags));
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        connection.activity.showStartError();
    }
}
