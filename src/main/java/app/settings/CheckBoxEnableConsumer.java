/*
 * Receives a permission-check result and checks the box only when the permission is granted and
 * the setting flag captured at construction was true.
 */
package app.settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.function.Consumer;

public final class CheckBoxEnableConsumer implements Consumer {

    public final Preference preference;

    public final boolean enabled;

    public CheckBoxEnableConsumer(Preference preference, boolean enabled) {
        this.preference = preference;
        this.enabled = enabled;
    }

    @Override
    public void accept(Object value) {
        Preference preference = this.preference;
        boolean enabled = this.enabled;
        // The value must be a non-null Boolean, since null fails when unboxed.
        Boolean hasPermission = (Boolean) value;
        ((CheckBoxPreference) preference).setChecked(enabled && hasPermission);
    }
}
