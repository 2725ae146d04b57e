/*
 * Reads the user flags once, using an empty UserPreferences when nothing is stored. It passes them
 * to TeamLoadListener through a single read of the user profile.
 */
package com.valrato.water.alarm.ui.team;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import q3.AuthHelper;

import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;

public class UserLoadListener implements ValueEventListener {

    public final ConnectionListener connection;

    public UserLoadListener(final ConnectionListener connection) {
        this.connection = connection;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        UserPreferences flags = dataSnapshot.getValue(UserPreferences.class);
        // A missing flags record is not an error, so first-time users continue with a new object
        // that ProfileSaveListener later changes.
        if (flags == null) {
            flags = new UserPreferences();
        }

        AuthHelper.getUserProfileRef()
                .addListenerForSingleValueEvent(new TeamLoadListener(this, flags));
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        connection.activity.showStartError();
    }
}
