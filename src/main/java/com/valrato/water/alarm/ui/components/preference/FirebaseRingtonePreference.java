/*
 * Binds a ringtone picker preference to a realtime database node instead of shared preferences. On
 * construction the firebaseRef attribute names the node, local persistence is turned off and this
 * object registers as the node's value listener. Each snapshot is cached in lastValue, which
 * onRestoreRingtone hands back to the picker as the current selection, falling back to the XML
 * default. Picking a ringtone writes its URI string to the same node, and the listener round-trip
 * then updates lastValue. unsubscribe, also run when the preference is removed, detaches the
 * listener.
 */
package com.valrato.water.alarm.ui.components.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.valrato.water.alarm.R;
import q3.AuthHelper;
import logging.LogUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class FirebaseRingtonePreference extends RingtonePreference implements Unsubscribable, ValueEventListener {

    /**
     * Set only when the firebaseRef attribute is non-empty; subscribe, unsubscribe and
     * onSaveRingtone all dereference it, so the attribute must be present in the XML.
     */
    private DatabaseReference databaseRef = null;

    /**
     * Stays false until the first snapshot has been handled, so the initial load never fires the
     * change listener.
     */
    private boolean hasLoaded = false;

    /**
     * Raw string from the latest snapshot; null while the node is empty or no snapshot has arrived
     * yet.
     */
    private String lastValue = null;

    /**
     * Captured from the XML default value through onGetDefaultValue and used whenever lastValue is
     * null.
     */
    private String defaultRingtone;

    private static final String logTag = LogUtils.makeLogTag(FirebaseRingtonePreference.class.getSimpleName());


    public FirebaseRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0, 0);
        subscribe();
    }


    public FirebaseRingtonePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle, 0);
        subscribe();
    }


    /**
     * Both constructors pass 0 for defStyleRes. The TypedArray is recycled as soon as the key
     * string is read.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.FirebaseRingtonePreference, defStyleAttr, defStyleRes);
        String key = a.getString(R.styleable.FirebaseRingtonePreference_firebaseRef);
        a.recycle();

        if(!TextUtils.isEmpty(key)) {
            this.databaseRef = AuthHelper.getReference(key);
        }
    }


    /**
     * Must run after readAttributes so that databaseRef is already resolved.
     */
    private void subscribe() {
        // Don't persist to sharedPreferences
        setPersistent(false);

        // Subscribe to changes.
        databaseRef.addValueEventListener(this);
    }


    @Override
    public void unsubscribe() {
        databaseRef.removeEventListener(this);
    }


    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Keeps the default so that restore and change notification can fall back to it.
        this.defaultRingtone = (String) super.onGetDefaultValue(a, index);
        return defaultRingtone;
    }


    @Override
    protected void onSaveRingtone(Uri ringtoneUri) {
        // A null URI writes null, which removes the node; the next snapshot then carries null and
        // the default becomes the effective ringtone.
        if(ringtoneUri == null) {
            this.databaseRef.setValue(null);

        } else {
            this.databaseRef.setValue(ringtoneUri.toString());
        }
    }


    @Override
    protected Uri onRestoreRingtone() {
        // Precedence is the database value, then the XML default, then null, which the picker
        // shows as no selection.
        if(this.lastValue != null) {
            return Uri.parse(this.lastValue);
        }

        if(this.defaultRingtone != null) {
            return Uri.parse(this.defaultRingtone);
        }

        return null;
    }


    @Override
    protected void onPrepareForRemoval() {
        // Detaches the listener before the superclass removal so no later snapshot reaches a
        // removed preference.
        unsubscribe();
        super.onPrepareForRemoval();
    }


    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot != null) {
            // Keeps the previous raw value so it can be compared with the new effective ringtone.
            final String oldRingtone = lastValue;
            this.lastValue = dataSnapshot.getValue(String.class);
            // Example: old "a", snapshot null and default "d" give updated "d", which differs from
            // "a", so the listener is notified with "d".
            String updatedRingtone = lastValue != null ? lastValue : defaultRingtone;

            // The listener is called only after the first snapshot, and only when the effective
            // ringtone differs from the previous raw value.
            if(updatedRingtone != null && !updatedRingtone.equals(oldRingtone) && this.hasLoaded) {
                // The listener's return value is ignored here, because the value is already stored
                // in the database.
                final OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
                if(listener != null) {
                    listener.onPreferenceChange(this, updatedRingtone);
                }
            }
            // Set after the check, so the very first snapshot only fills lastValue silently.
            this.hasLoaded = true;
        }
    }


    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
