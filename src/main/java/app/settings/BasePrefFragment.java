/*
 * Base for the settings screens. onCreatePreferences points the preference manager at one
 * shared-preferences file and inflates the subclass XML. It then takes the hosting activity as the
 * PrefHost, lets the subclass restore its arguments, sets the title, appends any dynamic
 * preferences and binds each entry. Binding routes clicks and value changes back into this class,
 * which forwards them by key to hooks the subclasses implement. onDestroy tears down
 * DestroyablePreference entries, and onResume asks the host to refresh its menu.
 */
package app.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.valrato.water.alarm.ui.components.preference.FirebaseCheckBoxPreference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.valrato.water.alarm.analytics.BaseScreenTrackerPreferenceFragment;
import prefs.DestroyablePreference;
import com.google.firebase.database.DataSnapshot;
import menus.MenuTinter;

public abstract class BasePrefFragment extends BaseScreenTrackerPreferenceFragment implements PrefFragmentInfo, Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Set in onCreatePreferences by casting the hosting activity, which therefore must implement
     * PrefHost. It is null before then, and getScreenName and onResume allow for that.
     */
    public PrefHost host;

    @Override
    public final String getScreenName() {
        return host == null ? null : host.getSubtitle();
    }

    public abstract int getPreferenceXmlRes();

    /**
     * Return null or an empty list for none. A non-empty result must be an ArrayList, because
     * onCreatePreferences casts it.
     */
    public abstract List<Preference> createPreferences();

    public void onRestoreArguments(Bundle state, Bundle args) {
    }

    public void onBindPreference(Preference preference, String key) {
    }

    /**
     * The return value becomes the onPreferenceChange result for plain checkboxes.
     */
    public boolean onCheckBoxChanged(String key, CheckBoxPreference preference, boolean checked) {
        return false;
    }

    /**
     * @param key non-null
     */
    public abstract boolean handlePreferenceClick(Preference preference, String key);

    /**
     * @param key non-null
     */
    public abstract void bindPreferenceState(Preference preference, String key);

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The file is named before inflating, so the inflated preferences read and write that
        // file.
        getPreferenceManager().setSharedPreferencesName("hydro_coach_pref_v4");
        setPreferencesFromResource(getPreferenceXmlRes(), rootKey);

        // The host is assigned before onRestoreArguments and getTitle run, because subclasses may
        // use it there.
        host = (PrefHost) getActivity();
        final Bundle arguments;
        // Saved state wins over the fragment arguments. When state exists, both parameters passed
        // to onRestoreArguments are that same bundle.
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        } else {
            arguments = getArguments();
        }
        if (arguments != null) {
            arguments.getString("arg.sub.key");
            arguments.getBoolean("arg.sub.key.fire.onclick", false);
        }
        onRestoreArguments(savedInstanceState, arguments);
        host.setTitle(this.getTitle());

        // Called after onRestoreArguments, so subclasses can build entries from the restored
        // state. The entries are added before the binding loop, so they get listeners too.
        final List<Preference> dynamicPreferences = this.createPreferences();
        if (dynamicPreferences != null && dynamicPreferences.size() > 0) {
            final ArrayList<Preference> copy = (ArrayList<Preference>) dynamicPreferences;
            for (Preference item : copy) {
                getPreferenceScreen().addPreference(item);
            }
        }

        // Binds top-level entries and the direct children of categories; deeper nesting is not
        // visited.
        final PreferenceGroup root = getPreferenceScreen();
        for (int i = 0, count = root.getPreferenceCount(); i < count; ++i) {
            Preference item = root.getPreference(i);
            if (item instanceof PreferenceCategory) {
                PreferenceCategory category = (PreferenceCategory) item;
                for (int index = 0, count2 = category.getPreferenceCount(); index < count2; ++index) {
                    bindPreference(category.getPreference(index));
                }
            } else {
                bindPreference(item);
            }
        }
    }

    public final void bindPreference(Preference pref) {
        // Keyless preferences get no listeners and no state binding.
        if (pref == null || TextUtils.isEmpty(pref.getKey())) {
            return;
        }
        onBindPreference(pref, pref.getKey());

        // Only selectable entries get the click listener, which dispatches to
        // handlePreferenceClick.
        final boolean canHandle = pref.isSelectable();
        if (canHandle) {
            pref.setOnPreferenceClickListener(this);
        }

        if (pref instanceof DestroyablePreference) {
            pref.setOnPreferenceChangeListener(this);
        }

        // FirebaseCheckBoxPreference is left out here and again in onPreferenceChange.
        if (pref instanceof CheckBoxPreference && !(pref instanceof FirebaseCheckBoxPreference)) {
            pref.setOnPreferenceChangeListener(this);
        }

        if (pref instanceof SwitchPreference) {
            pref.setOnPreferenceChangeListener(this);
        }

        final String key = pref.getKey();
        bindPreferenceState(pref, key);
    }

    @Override
    public void onStatusChanged(DataSnapshot data) {

    }

    @Override
    public void onDestroy() {
        // Walks the screen the same way the binding loop does: the top level plus one level inside
        // categories.
        final PreferenceGroup root = getPreferenceScreen();
        for (int i = 0, count = root.getPreferenceCount(); i < count; ++i) {
            Preference item = root.getPreference(i);
            if (item instanceof PreferenceCategory) {
                PreferenceCategory category = (PreferenceCategory) item;
                for (int index = 0, count2 = category.getPreferenceCount(); index < count2; ++index) {
                    Preference child = category.getPreference(index);
                    if (child instanceof DestroyablePreference) {
                        ((DestroyablePreference) child).destroy();
                    }
                }
            } else {
                if (item instanceof DestroyablePreference) {
                    ((DestroyablePreference) item).destroy();
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final String key;
        // Preferences with a missing or empty key are not dispatched and count as unhandled.
        if (preference != null && !TextUtils.isEmpty(key = preference.getKey())) {
            return handlePreferenceClick(preference, key);
        }
        return false;
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu == null) {
            return;
        }
        MenuTinter.tint(menu, -1, 179);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            host.refreshMenu();
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        // A null value for a checkbox rejects the change without calling the subclass.
        if (pref instanceof CheckBoxPreference && !(pref instanceof FirebaseCheckBoxPreference)) {
            if (newValue == null) {
                return false;
            }
            return onCheckBoxChanged(pref.getKey(), (CheckBoxPreference) pref, (boolean) newValue);
        }
        if (pref instanceof SwitchPreferenceCompat && newValue != null) {
            boolean value = (boolean) newValue;
            return false;
        }
        return false;
    }

    /**
     * Gives the fragment a non-null, empty arguments bundle. Callers such as
     * ConnectionsPrefFragment then fetch it with getArguments and add their own entries.
     */
    public final void initArguments() {
        final Bundle fragmentArgs = new Bundle();
        String onlyFocus = null;
        if (!TextUtils.isEmpty(onlyFocus)) {
            fragmentArgs.putString("arg.sub.key", onlyFocus);
        }
        setArguments(fragmentArgs);
    }
}
