/*
 * Base for preference screens inflated from XML resources. onCreate reads the sub-key arguments,
 * hands them to the subclass, sets the title, loads the XML into a named shared-preferences file
 * and appends any extra preferences. It then walks the screen one category deep, attaching this
 * fragment as click and change listener and calling the subclass hooks for each keyed preference.
 * Change events are dispatched by preference type to onRingtoneChanged, onCheckBoxChanged or
 * onSwitchChanged, and clicks go to onPreferenceClicked. onDestroy walks the same two levels to
 * detach database subscriptions.
 */
package com.valrato.water.alarm.ui.pref;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.Menu;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.analytics.BaseScreenTrackerPreferenceFragment;
import com.valrato.water.alarm.ui.components.preference.FirebaseCheckBoxPreference;
import com.valrato.water.alarm.ui.components.preference.Unsubscribable;
import com.valrato.water.alarm.util.SnackbarUtils;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import java.util.List;

public abstract class BasePrefPreferenceFragment extends BaseScreenTrackerPreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, PrefCallbacks {

    /**
     * Filled in onCreate from the "arg.sub.key" entry; stays null when that entry is absent.
     */
    protected String subKey = null;
    /**
     * Filled from "arg.sub.key.fire.onclick"; false when absent.
     */
    protected boolean fireOnClick = false;

    protected PrefHost callback;


    /**
     * Runs after the arguments are read but before the title is set and the XML is loaded; args
     * may be null.
     */
    protected void onArgumentsLoaded(Bundle savedInstanceState, Bundle args) {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.callback = (PrefHost) getActivity();

        // A saved state bundle takes precedence over the original arguments whenever the fragment
        // is recreated.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if(args != null) {
            subKey = args.getString("arg.sub.key");
            fireOnClick = args.getBoolean("arg.sub.key.fire.onclick", false);
        }
        onArgumentsLoaded(savedInstanceState, args);
        // The host must implement PrefHost, otherwise the cast above throws.
        callback.setScreenTitle(getScreenTitle());

        // Must precede addPreferencesFromResource so that the inflated preferences read and write
        // this file.
        getPreferenceManager().setSharedPreferencesName("hydro_coach_pref_v4");
        addPreferencesFromResource(getPreferencesResource());

        if("PrefFragmentRoot".equals(getFragmentKey())) {
            // The root screen does not show the display preference
            final PreferenceCategory moreCategory = (PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.preference_root_more_category_key));
            if(moreCategory != null) {
                final Preference filterCategory = moreCategory.findPreference(getString(R.string.preference_root_display_key));
                if(filterCategory != null) {
                    moreCategory.removePreference(filterCategory);
                }
            }
        }

        // Extras are added at the top level of the screen, before the walk below, so they are
        // registered like the XML entries.
        final List<Preference> extraPreferences = createExtraPreferences();
        if(extraPreferences != null && extraPreferences.size() > 0) {
            for(Preference pref : extraPreferences) {
                getPreferenceScreen().addPreference(pref);
            }
        }

        // Only preferences placed directly on the screen or directly inside a top-level category
        // are registered.
        final PreferenceScreen prefScreen = getPreferenceScreen();
        final int prefCount = prefScreen.getPreferenceCount();
        for(int i = 0; i < prefCount; i++) {
            final Preference pref = prefScreen.getPreference(i);
            if(pref instanceof PreferenceCategory) {
                for(int j = 0; j < ((PreferenceCategory) pref).getPreferenceCount(); j++) {
                    registerPreference(((PreferenceCategory) pref).getPreference(j));
                }
            } else {
                registerPreference(pref);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(callback != null) {
            callback.onPrefFragmentResumed();
        }
    }


    private void registerPreference(Preference preference) {
        // Preferences without a key are skipped entirely and get neither hooks nor listeners.
        if(preference != null && !TextUtils.isEmpty(preference.getKey())) {

            onPreferenceRegistered(preference.getKey(), preference);

            // Only selectable preferences receive the click listener.
            if(preference.isSelectable()) {
                preference.setOnPreferenceClickListener(this);
            }
            // Unsubscribable, ringtone, plain checkbox and switch preferences get this fragment as
            // change listener; FirebaseCheckBoxPreference is excluded. When several checks match,
            // the same listener is simply set again.
            if(preference instanceof Unsubscribable) {
                preference.setOnPreferenceChangeListener(this);
            }
            if(preference instanceof RingtonePreference) {
                preference.setOnPreferenceChangeListener(this);
            }
            if(preference instanceof CheckBoxPreference && !(preference instanceof FirebaseCheckBoxPreference)) {
                preference.setOnPreferenceChangeListener(this);
            }
            if(preference instanceof SwitchPreference) {
                preference.setOnPreferenceChangeListener(this);
            }
            // Runs after the listeners are attached, so a subclass can replace them here.
            bindPreference(preference.getKey(), preference);
        }
    }


    @Override
    public void onDestroy() {
        // Mirrors the two-level walk of onCreate and detaches every subscription before
        // super.onDestroy.
        final PreferenceScreen prefScreen = getPreferenceScreen();
        final int prefCount = prefScreen.getPreferenceCount();
        for(int i = 0; i < prefCount; i++) {
            final Preference pref = prefScreen.getPreference(i);
            if(pref instanceof PreferenceCategory) {
                for(int j = 0; j < ((PreferenceCategory) pref).getPreferenceCount(); j++) {
                    if(((PreferenceCategory) pref).getPreference(j) instanceof Unsubscribable) {
                        ((Unsubscribable) ((PreferenceCategory) pref).getPreference(j)).unsubscribe();
                    }
                }
            } else {
                if(pref instanceof Unsubscribable) {
                    ((Unsubscribable) pref).unsubscribe();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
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


    /**
     * Hook called for each keyed preference before any listener is attached.
     */
    protected void onPreferenceRegistered(String key, Preference preference) {
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Keyless preferences return false, leaving the click to default handling.
        if(preference != null && !TextUtils.isEmpty(preference.getKey())) {
            return onPreferenceClicked(preference.getKey(), preference);
        }
        return false;
    }


    /**
     * The defaults return false, which tells the framework to reject the change unless a subclass
     * returns true.
     */
    protected boolean onRingtoneChanged(String key, RingtonePreference preference, String newRingtone) {
        return false;
    }


    protected boolean onCheckBoxChanged(String key, CheckBoxPreference preference, boolean newValue) {
        return false;
    }


    protected boolean onSwitchChanged(String key, SwitchPreference preference, boolean newValue) {
        return false;
    }


    public abstract int getPreferencesResource();

    public abstract List<Preference> createExtraPreferences();

    public abstract void bindPreference(String key, Preference preference);


    public abstract boolean onPreferenceClicked(String key, Preference preference);

    /**
     * An empty subKey or a null fireOnClick is left out, so onCreate falls back to null and false.
     */
    public void putArguments(String subKey, Boolean fireOnClick) {
        Bundle args = new Bundle();
        if(!TextUtils.isEmpty(subKey)) {
            args.putString("arg.sub.key", subKey);
        }
        if(fireOnClick != null) {
            args.putBoolean("arg.sub.key.fire.onclick", fireOnClick);
        }
        setArguments(args);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Ringtone values are passed on as strings without a null check.
        if(preference != null && preference instanceof RingtonePreference) {
            return onRingtoneChanged(preference.getKey(), (RingtonePreference) preference, (String) newValue);
        }
        if(preference != null && preference instanceof CheckBoxPreference && !(preference instanceof FirebaseCheckBoxPreference)) {
            // Null checkbox and switch values are not dispatched and end at the final return
            // false.
            if(newValue != null) {
                return onCheckBoxChanged(preference.getKey(), (CheckBoxPreference) preference, (Boolean) newValue);
            }
        }
        if(preference != null && preference instanceof SwitchPreference) {
            if(newValue != null) {
                return onSwitchChanged(preference.getKey(), (SwitchPreference) preference, (Boolean) newValue);
            }
        }
        // Any other preference type rejects the change.
        return false;
    }

}
