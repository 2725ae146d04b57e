/*
 * Takes the newest intake entry and keeps its value only if it is keyed by today's day. It then
 * starts a single read of the public user record, handing this intake and the target from
 * UnitLoadListener to ProfileSaveListener.
 */
package com.valrato.water.alarm.ui.team;

import android.text.TextUtils;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import kotlin.collections.CollectionsKt;

import dates.DateFormats;

import org.joda.time.DateTime;

import q3.AuthHelper;

public class IntakeLoadListener implements ValueEventListener {

    public final UnitLoadListener unit;

    public final long target;

    public IntakeLoadListener(
            final UnitLoadListener unit,
            final long target) {
        this.unit = unit;
        this.target = target;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        // verify that the intake stored was for today, if not just use 0
        final DataSnapshot intakeSnapshot =
                CollectionsKt.firstOrNull(dataSnapshot.getChildren());
        Long intakeValue = null;
        if (intakeSnapshot != null) {
            intakeValue = intakeSnapshot.getValue(Long.class);
        }

        final long intake;
        // intakeValue is tested first, so intakeSnapshot is non-null whenever its key is read. For
        // example, a stored 1500 under yesterday's key gives intake 0, while the same entry under
        // today's key gives 1500.
        if (intakeValue == null ||
                TextUtils.isEmpty(intakeSnapshot.getKey()) ||
                !TextUtils.equals(
                    intakeSnapshot.getKey(),
                    DateFormats.dayKey(new DateTime(System.currentTimeMillis())))) {
            intake = 0;
        } else {
            intake = intakeValue;
        }

        AuthHelper.getPublicUserRef()
                .addListenerForSingleValueEvent(new ProfileSaveListener(this, intake));
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        unit.team.user.connection.activity.showStartError();
    }
}
