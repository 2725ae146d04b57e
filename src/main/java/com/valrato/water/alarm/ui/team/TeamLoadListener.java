/*
 * Reads the user profile once. When it exists, it queries the targets with orderByKey and
 * limitToLast(1), so UnitLoadListener receives at most the entry with the highest key.
 */
package com.valrato.water.alarm.ui.team;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import q3.AuthHelper;

import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;

public class TeamLoadListener implements ValueEventListener {

    public final UserLoadListener user;

    /**
     * Flags read by UserLoadListener, possibly a new default object; later steps modify and save
     * this same instance.
     */
    public final UserPreferences flags;

    public TeamLoadListener(
            final UserLoadListener user,
            final UserPreferences flags) {
        this.user = user;
        this.flags = flags;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        final UserProfile profile = dataSnapshot.getValue(UserProfile.class);

        // Unlike the flags, a missing profile is not replaced with a default, so the chain stops
        // here with the start error.
        if (profile == null) {
            user.connection.activity.showStartError();
        } else {
            AuthHelper.getTargetsRef()
                    .orderByKey().limitToLast(1)
                    .addListenerForSingleValueEvent(new UnitLoadListener(this, profile));
        }
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        user.connection.activity.showStartError();
    }
}
