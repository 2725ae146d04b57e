/*
 * Base for preference screens built from ordinary views rather than preference XML. On creation it
 * casts the hosting activity to PrefHost and pushes the subclass's title to it; the screen name
 * for tracking is then read from the host. User and data-snapshot callbacks are accepted and
 * ignored.
 */
package com.valrato.water.alarm.ui.pref;

import android.os.Bundle;
import android.view.Menu;

import com.valrato.water.alarm.analytics.BaseScreenTrackerFragment;
import com.valrato.water.alarm.util.SnackbarUtils;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

public abstract class BasePrefFragment extends BaseScreenTrackerFragment implements PrefCallbacks {


    protected PrefHost callback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement PrefHost, otherwise this cast throws
        // ClassCastException.
        this.callback = (PrefHost) getActivity();
        callback.setScreenTitle(getScreenTitle());
    }

    @Override
    public String getScreenName() {
        // Returns null before onCreate has stored the host.
        return callback != null ? callback.getCurrentScreenName() : null;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        SnackbarUtils.updateOptionsMenu(getActivity(), menu);
    }

    @Override
    public void onUserChanged(FirebaseUser user) {
        // ignore
    }


    @Override
    public void onDataSnapshot(DataSnapshot dataSnapshot) {
        // ignore
    }


}
