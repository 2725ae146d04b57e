package com.valrato.water.alarm.ui.pref;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.services.UpdatePeripheryService;

import org.joda.time.DateTime;

import java.util.HashMap;
import java.util.Map;

import analytics.Analytics;
import app.ui.BaseActivity;
import dates.DateFormats;
import e.CrashLogger;
import remote.RemoteLogger;

/**
 * Deletes the signed-in user's data while it shows a progress spinner, then finishes with
 * RESULT_OK (RESULT_CANCELED when the deletion failed). What goes is chosen by the intent of
 * {@link #createIntent}: all recorded data (drinks, targets, weights, lifestyles, weather,
 * pregnancy and nursing states, achievements; the profile, settings and cups stay), all drinks,
 * or the drinks of the days from one date to another (both included).
 */
public class DeleteDataActivity extends BaseActivity {

    public static final String TAG = Analytics.tag("DeleteDataActivity");

    public static final String EXTRA_DELETE_ALL = "delete.data.all";
    public static final String EXTRA_DELETE_DRINKS = "delete.data.drinks";
    public static final String EXTRA_DELETE_RANGE = "delete.data.range";
    public static final String EXTRA_FROM = "delete.data.from";
    public static final String EXTRA_TO = "delete.data.to";

    /** The user's nodes that "delete all data" removes. */
    public static final String[] ALL_DATA_NODES = {
            "drnk", "drnk-i", "trgt", "trgt-i", "wgt", "lfstl", "wtr", "prgnc", "nrsg", "avmt-gls",
            "con-drnk-del-pen", "con-drnk-del-fail"
    };

    public boolean deleteAll;
    public boolean deleteDrinks;
    public boolean deleteRange;
    public long fromMillis;
    public long toMillis;
    /** Set once the deletion was started, so a reload of the session does not start it again. */
    public boolean started = false;

    public DeleteDataActivity() {
        super(DeleteDataActivity.class.getSimpleName());
    }

    /**
     * The delete screen: deleteAll removes all recorded data, deleteDrinks all drinks, deleteRange
     * the drinks of the days from fromMillis to toMillis. The first flag set wins.
     */
    public static Intent createIntent(Context context, boolean deleteAll, boolean deleteDrinks, boolean deleteRange,
            long fromMillis, long toMillis) {
        Intent intent = new Intent(context, DeleteDataActivity.class);
        intent.putExtra(EXTRA_DELETE_ALL, deleteAll);
        intent.putExtra(EXTRA_DELETE_DRINKS, deleteDrinks);
        intent.putExtra(EXTRA_DELETE_RANGE, deleteRange);
        intent.putExtra(EXTRA_FROM, fromMillis);
        intent.putExtra(EXTRA_TO, toMillis);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // Like the back button, a touch outside must not close the screen mid-deletion.
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        deleteAll = intent.getBooleanExtra(EXTRA_DELETE_ALL, false);
        deleteDrinks = intent.getBooleanExtra(EXTRA_DELETE_DRINKS, false);
        deleteRange = intent.getBooleanExtra(EXTRA_DELETE_RANGE, false);
        fromMillis = intent.getLongExtra(EXTRA_FROM, -5364666000000L);
        toMillis = intent.getLongExtra(EXTRA_TO, -5364666000000L);
        // Set first so that every way out before onDeleted reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        initDataLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDataState();
    }

    @Override
    public void onBackPressed() {
        // The deletion runs to its end; leaving meanwhile is not offered.
    }

    @Override
    public void onDataLoaded() {
        // A later reload of the session must not write the deletion a second time.
        if (started) {
            return;
        }
        started = true;
        setupContent();
    }

    @Override
    public void onDataLoadFailed() {
        onDeleteFailed(null);
    }

    /** Starts the deletion the intent asked for. */
    public final void setupContent() {
        DatabaseReference userRef = RemoteLogger.currentUserRef();
        if (deleteAll) {
            Map<String, Object> updates = new HashMap<>();
            for (String node : ALL_DATA_NODES) {
                // A null value removes the node. All nodes go in one updateChildren call, so they
                // are removed together or not at all.
                updates.put(node, null);
            }
            userRef.updateChildren(updates, new DeleteCompletion());
        } else if (deleteDrinks) {
            Map<String, Object> updates = new HashMap<>();
            updates.put("drnk", null);
            updates.put("drnk-i", null);
            userRef.updateChildren(updates, new DeleteCompletion());
        } else if (deleteRange) {
            // Swapping with min and max lets from and to come in either order. startAt and endAt
            // include both end days.
            deleteDays(userRef, DateFormats.dayKey(new DateTime(Math.min(fromMillis, toMillis))),
                    DateFormats.dayKey(new DateTime(Math.max(fromMillis, toMillis))));
        } else {
            // With no flag set, nothing is deleted and the screen still finishes with RESULT_OK.
            onDeleted();
        }
    }

    /**
     * Removes drnk/&lt;day&gt; and drnk-i/&lt;day&gt; for the day keys from fromKey to toKey in
     * one multi-path update, once both nodes were read.
     */
    public final void deleteDays(final DatabaseReference userRef, final String fromKey, final String toKey) {
        // The totals are read first, then the drinks. A day key found in either node is removed
        // from that node.
        userRef.child("drnk-i").orderByKey().startAt(fromKey).endAt(toKey)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot totals) {
                        userRef.child("drnk").orderByKey().startAt(fromKey).endAt(toKey)
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot drinks) {
                                        Map<String, Object> updates = new HashMap<>();
                                        for (DataSnapshot day : drinks.getChildren()) {
                                            updates.put("drnk/" + day.getKey(), null);
                                        }
                                        for (DataSnapshot day : totals.getChildren()) {
                                            updates.put("drnk-i/" + day.getKey(), null);
                                        }
                                        // When no day in the range holds data, nothing is written,
                                        // and this still counts as success.
                                        if (updates.isEmpty()) {
                                            onDeleted();
                                            return;
                                        }
                                        userRef.updateChildren(updates, new DeleteCompletion());
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {
                                        onDeleteFailed(error);
                                    }
                                });
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        onDeleteFailed(error);
                    }
                });
    }

    /** The data is gone: widgets, notifications and reminders follow, and the screen closes. */
    public final void onDeleted() {
        Bundle data = new Bundle();
        // These flags tell UpdatePeripheryService which follow-ups to run.
        data.putBoolean("SCHEDULE_DRINK_REMINDER", true);
        data.putBoolean("SCHEDULE_PERMA_DATA_UPDATE", true);
        data.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
        data.putBoolean("UPDATE_ALL_WIDGETS", true);
        // startService can throw, for example while the app is in the background. The data is
        // already gone, so the failure is only logged and the result stays RESULT_OK.
        try {
            getApplicationContext().startService(UpdatePeripheryService.createIntent(this, data));
        } catch (RuntimeException e) {
            Log.w(TAG, "periphery update not started", e);
        }
        Analytics.getInstance(this).logEvent(deleteAll ? "data_deleted_all" : deleteDrinks ? "data_deleted_drinks" : "data_deleted_range");
        setResult(RESULT_OK);
        finish();
    }

    /** The deletion failed (or nobody is signed in): a message, and the screen closes. */
    public final void onDeleteFailed(DatabaseError error) {
        if (error != null) {
            CrashLogger.logException(error.toException());
        }
        // A second failure while the screen is already closing shows no second message.
        if (isFinishing()) {
            return;
        }
        Toast.makeText(this, R.string.cannot_view_database_error, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Completion of the deleting update. */
    public final class DeleteCompletion implements DatabaseReference.CompletionListener {
        @Override
        public void onComplete(DatabaseError error, DatabaseReference ref) {
            // A non-null error means the update was not applied.
            if (error != null) {
                onDeleteFailed(error);
            } else {
                onDeleted();
            }
        }
    }
}
