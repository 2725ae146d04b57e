/*
 * Derives the value passed on as the target from the newest targets entry. It then queries the
 * newest intake entry the same way and hands both this listener and that value to
 * IntakeLoadListener.
 */
package com.valrato.water.alarm.ui.team;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import kotlin.collections.CollectionsKt;

import q3.AuthHelper;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;

public class UnitLoadListener implements ValueEventListener {

    public final TeamLoadListener team;

    /**
     * Profile from TeamLoadListener; ProfileSaveListener later sets its name before it is saved.
     */
    public final UserProfile profile;

    public UnitLoadListener(
            final TeamLoadListener team,
            final UserProfile profile) {
        this.team = team;
        this.profile = profile;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        final DataSnapshot unitSnapshot =
                CollectionsKt.firstOrNull(dataSnapshot.getChildren());
        Long unitValue = null;
        if (unitSnapshot != null) {
            unitValue = unitSnapshot.getValue(Long.class);
        }

        // With no entry, or a null value, the default comes from
        // DailyRecord.getDefaultDailyTargetNl for the profile's unit type, so a user who never set
        // a target still gets one.
        final long unit = unitValue == null ?
                DailyRecord.getDefaultDailyTargetNl(UserProfile.getUnitTypeSafely(profile)) :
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
