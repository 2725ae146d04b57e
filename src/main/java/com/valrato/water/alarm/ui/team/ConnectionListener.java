package com.valrato.water.alarm.ui.team;

import android.view.View;

import bb.DataError;
import bb.DataListener;
import bb.ReminderEvent;

import com.valrato.water.alarm.R;

import kb.DataParser;

import q3.AuthHelper;

/**
 * First step of the submit chain. It checks the realtime connection state before any reads, so an
 * offline user gets a clear message instead of a hang.
 */
public class ConnectionListener implements DataListener {

    public final PublicNameActivity activity;
    public final String name;

    public ConnectionListener(
            final PublicNameActivity activity,
            final String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onDataChange(final ReminderEvent dataSnapshot) {
        final Boolean connected = DataParser.convert(
                dataSnapshot.data.node.getValue(), Boolean.class);
        // A null value counts as offline.
        if (connected != null && connected) {
            AuthHelper.getUserFlagsRef().addValueListener(
                    new UserLoadListener(this));
        } else {
            activity.errorView.setText(R.string.intro_offline);

            activity.descView.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);

            activity.enableInputs();
        }
    }

    @Override
    public void onError(final DataError databaseError) {
        activity.showStartError();
    }
}
