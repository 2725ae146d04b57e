/*
 * Number preference backed by a Realtime Database location. The constructor reads range, step,
 * unit label, formats and the reference path from XML, sets the number-picker dialog layout and
 * registers for value events. Each snapshot turns the stored number into a step count kept in
 * currentValue, and after the first snapshot any change is passed to the preference-change
 * listener. destroy unregisters the listener from the reference.
 */
package com.valrato.water.alarm.ui.components.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.util.ObjectsCompat;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import prefs.DestroyablePreference;

import com.valrato.water.alarm.R;

import q3.AuthHelper;

public class FirebaseNumberPickerPreference extends DialogPreference implements DestroyablePreference, ValueEventListener {
    public String dialogTag = "firebase.nb.dialog.tag";

    /**
     * Although declared null, the only constructor always replaces it with the XML value or 1.
     */
    public Integer defaultValue = null;

    public String unitLabel = null;

    public int step = 1;

    public int maxValue = 10;
    public int minValue = 0;

    public String summaryFormat = null;
    public String titleFormat = null;

    public DatabaseReference firebaseRef = null;

    /**
     * Holds the stored number divided by step, not the raw stored number; null until the first
     * snapshot.
     */
    public Integer currentValue = null;

    public boolean initialized = false;


    public FirebaseNumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FirebaseNumberPickerPreference, 0, 0);

        unitLabel = a.getString(6);
        step = a.getInteger(4, 1);
        maxValue = a.getInteger(2, 10);
        minValue = a.getInteger(3, 0);
        defaultValue = a.getInteger(0, 1);
        summaryFormat = a.getString(7);
        titleFormat = a.getString(5);

        String referenceStr = a.getString(1);
        if (!TextUtils.isEmpty(referenceStr)) {
            firebaseRef = AuthHelper.getReference(referenceStr);
        }

        a.recycle();

        // Persistence is off because the value is kept in the database, not in SharedPreferences.
        setPersistent(false);
        setDialogLayoutResource(R.layout.dialog_number_picker);
        firebaseRef.addValueEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // A null snapshot returns before initialized is set, so it does not end the silent first
        // load.
        if (snapshot == null) return;
        Integer oldValue = currentValue;
        // An absent node, or one that cannot be read as an Integer, yields null here.
        Integer newValue = snapshot.getValue(Integer.class);

        if (newValue == null) {
            // default value
            currentValue = defaultValue;
        } else {
            // The division truncates toward zero: with step 50, a stored 250 gives 5 and a stored
            // 260 also gives 5.
            currentValue = (int) (newValue / (float) step);
        }

        // The null-safe comparison counts the first real value against a null oldValue as a
        // change.
        if (currentValue != null && !ObjectsCompat.equals(currentValue, oldValue)) {
            // new value now
            if (initialized) {
                Preference.OnPreferenceChangeListener listener = this.getOnPreferenceChangeListener();
                if (listener != null) {
                    listener.onPreferenceChange(this, currentValue);
                }
            }
        }

        initialized = true;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void destroy() {
        firebaseRef.removeEventListener(this);
    }
}
