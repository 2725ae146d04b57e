/*
 * First step of the name-submission chain. It reacts to one read of the client's connection state
 * and, when connected, starts the user-flags read. The listener for that read keeps a reference
 * back to this object, so every later step reaches the activity and the entered name through it.
 */
package com.valrato.water.alarm.ui.team;

import android.view.View;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import com.valrato.water.alarm.R;

import q3.AuthHelper;

public class ConnectionListener implements ValueEventListener {

    public final PublicNameActivity activity;
    public final String name;

    public ConnectionListener(
            final PublicNameActivity activity,
            final String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        final Boolean connected = dataSnapshot.getValue(Boolean.class);
        // A null value is treated like false, so only an explicit true continues the chain.
        if (connected != null && connected) {
            AuthHelper.getUserFlagsRef().addListenerForSingleValueEvent(
                    new UserLoadListener(this));
        } else {
            activity.errorView.setText(R.string.intro_offline);

            activity.descView.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);

            activity.enableInputs();
        }
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        activity.showStartError();
    }
}
