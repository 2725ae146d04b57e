/*
 * Checkbox preference whose checked state lives at a Realtime Database location named by an XML
 * attribute rather than in SharedPreferences. Construction resolves the reference, turns off local
 * persistence and registers this object as a value listener. Each snapshot then sets the checkbox,
 * and a click writes the flipped value to the database as well as checking the box locally. The
 * first snapshot only loads the state, while later changes also reach the preference-change
 * listener; destroy or removal unregisters the listener from the reference.
 */
package com.valrato.water.alarm.ui.components.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import prefs.DestroyablePreference;

import com.valrato.water.alarm.R;

import analytics.Analytics;

import q3.AuthHelper;

/**
 * Checkbox preference for holding a boolean state.
 */
public class FirebaseCheckBoxPreference extends CheckBoxPreference implements DestroyablePreference, ValueEventListener {
    /**
     * Filled from the XML default through onGetDefaultValue and used when the database holds no
     * value; stays null if there is no default attribute.
     */
    public Boolean defaultValue;
    public DatabaseReference firebaseRef = null;
    /**
     * False until the first snapshot arrives, so the initial load is not reported as a change.
     */
    public boolean initialized = false;

    static {
        Analytics.register("FirebaseCheckBoxPreference");
    }

    public FirebaseCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readFirebaseRef(context, attrs, defStyleAttr, defStyleRes);
        attachListener();
    }

    public FirebaseCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readFirebaseRef(context, attrs, defStyleAttr, 0);
        attachListener();
    }

    public FirebaseCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readFirebaseRef(context, attrs, 0, 0);
        attachListener();
    }

    public FirebaseCheckBoxPreference(Context context) {
        super(context);
        // This constructor leaves firebaseRef null, so attachListener registers no listener here.
        attachListener();
    }

    @Override
    public void onClick() {
        // mChecked is the superclass's current state; the new value is its inverse.
        final boolean checked = !mChecked;
        if (firebaseRef != null) {
            // With no reference the click still toggles the box, but the value is stored nowhere
            // because persistence is off.
            firebaseRef.setValue(checked);
        }
        setChecked(checked);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // An absent default reads as false.
        defaultValue = a.getBoolean(index, false);
        return defaultValue;
    }

    @Override
    public void onPrepareForRemoval() {
        if (firebaseRef != null) {
            // Unregistering before the superclass cleanup stops snapshots from reaching a
            // preference that is leaving the hierarchy.
            firebaseRef.removeEventListener(this);
        }
        super.onPrepareForRemoval();
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        Boolean newValue = snapshot.getValue(Boolean.class);
        // A missing or non-boolean node falls back to the XML default; if that is also null, the
        // snapshot is ignored.
        if (newValue == null) newValue = defaultValue;

        // Only a value that differs from the shown state is applied and reported; a matching
        // snapshot leaves everything as is.
        if (newValue != null && newValue != mChecked) {
            // new value
            setChecked(newValue);
            // Example: a first snapshot carrying true on an unchecked box checks it silently; a
            // later snapshot carrying false unchecks it and passes false to the change listener.
            if (initialized) {
                Preference.OnPreferenceChangeListener listener = this.getOnPreferenceChangeListener();
                if(listener != null) {
                    listener.onPreferenceChange(this, newValue);
                }
            }
        }

        // Set even when the snapshot was ignored, so whatever the first snapshot holds, it ends
        // the silent phase.
        initialized = true;
    }

    @Override
    public void onCancelled(DatabaseError error) {

    }

    @Override
    public void destroy() {
        // Same unregistration as onPrepareForRemoval, for owners that tear preferences down
        // themselves.
        if (firebaseRef != null) {
            firebaseRef.removeEventListener(this);
        }
    }

    /**
     * Reads the path from the firebaseRef XML attribute and resolves it through AuthHelper.
     */
    public final void readFirebaseRef(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FirebaseCheckBoxPreference, defStyleAttr, defStyleRes);

        String firebaseRefStr = a.getString(R.styleable.FirebaseCheckBoxPreference_firebaseRef);

        a.recycle();

        // An empty or absent reference string leaves firebaseRef null, and the later listener
        // registration is then skipped.
        if (!TextUtils.isEmpty(firebaseRefStr)) {
            firebaseRef = AuthHelper.getReference(firebaseRefStr);
        }
    }

    /**
     * Registers this preference to receive value events on its reference; does nothing more than
     * disable persistence when firebaseRef is null.
     */
    public final void attachListener() {
        // Persistence is disabled because the value's only store is the database.
        setPersistent(false);
        if (firebaseRef != null) {
            firebaseRef.addValueEventListener(this);
        }
    }
}
