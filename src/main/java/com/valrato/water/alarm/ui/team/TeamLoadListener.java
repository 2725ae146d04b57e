package com.valrato.water.alarm.ui.team;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import q3.AuthHelper;

import t3.ProfileUtils;
import t3.UserFlags;

/**
 * Loads the profile. Unlike the flags, a missing profile is treated as a failure, because its name
 * is overwritten and it is saved back.
 */
public class TeamLoadListener implements ValueEventListener {

    public final UserLoadListener user;

    public final UserFlags flags;

    public TeamLoadListener(
            final UserLoadListener user,
            final UserFlags flags) {
        this.user = user;
        this.flags = flags;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        final ProfileUtils profile = dataSnapshot.getValue(ProfileUtils.class);

        if (profile == null) {
            user.connection.activity.showStartError();
        } else {
            // Keys are ordered, so limitToLast(1) returns only the newest target entry.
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
