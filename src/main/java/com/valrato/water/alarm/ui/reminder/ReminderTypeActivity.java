package com.valrato.water.alarm.ui.reminder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.alarm.PeripheryUpdater;
import app.handlers.AppSession;
import app.handlers.AppState;
import app.ui.BaseActivity;
import dates.DateLabels;
import remote.RemoteLogger;
import types.ReminderType;
import units.AmountFormatter;

/**
 * The reminder type (prf/rmdr/typ): smart reminders, which come when the reminder cup's amount is
 * due by the day's target, or reminders at a fixed interval (prf/rmdr/intrvl). A choice is saved
 * at once; the next reminder, the permanent notification and the widgets follow it, and the
 * screen's result is RESULT_OK. The caller passes its code as "remindertype.caller".
 */
public class ReminderTypeActivity extends BaseActivity {

    public static final String EXTRA_CALLER = "remindertype.caller";

    /** The intervals offered, in minutes; a stored interval that is not among them is added. */
    private static final int[] INTERVAL_MINUTES = {30, 45, 60, 90, 120, 150, 180, 240};

    public int caller = -1;
    public RadioGroup typeGroup;
    public RadioButton smartButton;
    public RadioButton intervalButton;
    public TextView smartAmountText;
    public Spinner intervalSpinner;
    /** The spinner's intervals in milliseconds, in its order. */
    public final List<Long> intervals = new ArrayList<>();
    /** True while the views are set from the stored settings, so that nothing is saved then. */
    public boolean binding = false;

    public ReminderTypeActivity() {
        super("ReminderTypeActivity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_type);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.pref_title_reminder_type));
        }

        Bundle extras = savedInstanceState != null ? savedInstanceState
                : (getIntent() != null ? getIntent().getExtras() : null);
        // -1 when there are neither saved state nor extras.
        caller = extras == null ? -1 : extras.getInt(EXTRA_CALLER, -1);

        typeGroup = findViewById(R.id.reminder_type_group);
        smartButton = findViewById(R.id.reminder_type_smart);
        intervalButton = findViewById(R.id.reminder_type_interval);
        smartAmountText = findViewById(R.id.reminder_type_smart_amount);
        intervalSpinner = findViewById(R.id.reminder_type_interval_spinner);

        // Nothing can be chosen before the stored settings are shown.
        setControlsEnabled(false);

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // typeGroup.check in bindSettings fires this listener. The binding flag keeps that
                // from saving the stored type back.
                if (binding) {
                    return;
                }
                // The interval can be picked only for the interval type.
                intervalSpinner.setEnabled(checkedId == R.id.reminder_type_interval);
                if (checkedId == R.id.reminder_type_smart) {
                    save(ReminderType.SMART, null);
                } else if (checkedId == R.id.reminder_type_interval) {
                    // Switching to the interval type also saves the interval the spinner shows.
                    save(ReminderType.INTERVAL, selectedInterval());
                }
            }
        });
        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Under the smart type a spinner change is not saved. A selection reported for the
                // stored interval saves nothing either, since save returns when nothing changed.
                if (binding || !intervalButton.isChecked()) {
                    return;
                }
                save(ReminderType.INTERVAL, selectedInterval());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        initDataLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDataState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_CALLER, caller);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataLoaded() {
        bindSettings();
    }

    @Override
    public void onDataLoadFailed() {
        // Nobody is signed in: there are no settings to change.
        finish();
    }

    /** The reminder settings changed elsewhere (prf, or rmdr alone): shows them. */
    @Override
    public void onSnapshot(DataSnapshot snapshot) {
        if (snapshot != null && ("prf".equals(snapshot.getKey()) || "rmdr".equals(snapshot.getKey()))) {
            bindSettings();
        }
    }

    /** Shows the stored type and interval, and the amount a smart reminder asks for. */
    public final void bindSettings() {
        AppSession session = AppState.getInstance();
        if (session == null) {
            return;
        }
        ReminderSettings2 settings = session.getReminderSettings2();
        ReminderType type = ReminderSettings2.getReminderTypeSafely(settings);
        long interval = ReminderSettings2.getIntervalMillisSafely(settings);

        // Set before any view changes and cleared in finally, so an exception cannot leave the
        // listeners muted.
        binding = true;
        try {
            intervals.clear();
            for (int minutes : INTERVAL_MINUTES) {
                intervals.add(TimeUnit.MINUTES.toMillis(minutes));
            }
            // A stored interval not offered is added in order. For example, 75 minutes (4,500,000
            // ms) goes between 60 and 90, so it can be shown and chosen again. contains keeps a
            // listed value from appearing twice.
            if (!intervals.contains(interval)) {
                intervals.add(interval);
                Collections.sort(intervals);
            }
            List<String> labels = new ArrayList<>();
            for (Long millis : intervals) {
                labels.add(DateLabels.formatInterval(millis));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, labels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            intervalSpinner.setAdapter(adapter);
            // indexOf always finds the interval, since it was added above if missing. false sets
            // the selection without animation.
            intervalSpinner.setSelection(intervals.indexOf(interval), false);

            smartAmountText.setText(new AmountFormatter(session.getUnitSystem())
                    .format(session.getSmartReminderAmount()));

            // Any type other than INTERVAL is shown as smart.
            typeGroup.check(type == ReminderType.INTERVAL ? R.id.reminder_type_interval
                    : R.id.reminder_type_smart);
            setControlsEnabled(true);
            // After all controls are enabled, the spinner is turned off again unless the type is
            // interval.
            intervalSpinner.setEnabled(type == ReminderType.INTERVAL);
        } finally {
            binding = false;
        }
    }

    /** The interval chosen in the spinner, in milliseconds. */
    public final long selectedInterval() {
        int position = intervalSpinner.getSelectedItemPosition();
        // -1 when nothing is selected; then, as for a position past the list, the default
        // interval.
        if (position < 0 || position >= intervals.size()) {
            return ReminderSettings2.DEFAULT_REMINDER_INTERVAL_MILLIS;
        }
        return intervals.get(position);
    }

    /**
     * Saves the type, and for the interval type the interval, unless they are stored already.
     * The session's settings take the new values at once, so the next reminder is set from them.
     */
    public final void save(ReminderType type, Long intervalMillis) {
        AppSession session = AppState.getInstance();
        if (session == null) {
            return;
        }
        ReminderSettings2 settings = session.getReminderSettings2();
        // A type that is only defaulted (no settings or no stored id) counts as different, so it
        // is written even when it equals the choice.
        boolean sameType = ReminderSettings2.getReminderTypeSafely(settings) == type
                && settings != null && settings.getReminderTypeId() != null;
        // The Long is unboxed against the long, so values are compared. A smart choice passes null
        // and leaves the stored interval as it is.
        boolean sameInterval = intervalMillis == null
                || intervalMillis == ReminderSettings2.getIntervalMillisSafely(settings);
        if (sameType && sameInterval) {
            return;
        }

        Map<String, Object> update = new HashMap<>();
        update.put(ReminderSettings2.REMINDER_TYPE_KEY, type.id);
        if (intervalMillis != null) {
            update.put(ReminderSettings2.INTERVAL_MILLIS_KEY, intervalMillis);
        }
        // The local settings change before the write answers, so the next reminder already follows
        // them.
        if (settings != null) {
            settings.setReminderTypeId(type.id);
            if (intervalMillis != null) {
                settings.setIntervalMillis(intervalMillis);
            }
        }

        // The caller learns that the reminder type changed.
        setResult(Activity.RESULT_OK);

        // The callback keeps the application context, since this screen may be closed when the
        // write answers.
        final Context appContext = getApplicationContext();
        // updateChildren replaces only the listed children of prf/rmdr; the other reminder
        // settings stay.
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr")
                .updateChildren(update, (error, ref) -> {
                    // The next reminder, the notification and the widgets are updated only after a
                    // successful write.
                    if (error == null) {
                        PeripheryUpdater.onReminderSettingsSaved(appContext);
                    }
                });
    }

    public final void setControlsEnabled(boolean enabled) {
        smartButton.setEnabled(enabled);
        intervalButton.setEnabled(enabled);
        intervalSpinner.setEnabled(enabled);
    }
}
