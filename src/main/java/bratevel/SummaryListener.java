/*
 * Reads the total intake for one day once and stores it in syncState.totalIntake. It then hands
 * off to startHandlerSync, even when no value was found. startTrackingSync attaches it to
 * drnk-i/<day key>.
 */
package bratevel;

import dates.DateFormats;

import android.text.TextUtils;

import org.joda.time.base.BaseDateTime;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyIntake;

public final class SummaryListener implements ValueEventListener {

    public final SyncManager syncManager;

    public SummaryListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {

        final SyncManager s = syncManager;

        if (s.trackingRef != null) {
            // Detached on first delivery, so a single value drives the next step.
            s.trackingRef.removeEventListener(this);
        }

        DailyIntake i = null;
        if (dataSnapshot.exists()) {
            DatabaseReference dataRef = dataSnapshot.getRef();
            DatabaseReference parentRef = dataRef.getParent();
            // The value counts only when it sits under "drnk-i" and its own key parses as a day
            // key and holds a Long. Otherwise i stays null.
            if (parentRef != null && TextUtils.equals(parentRef.getKey(), "drnk-i")) {
                final BaseDateTime dateTime = DateFormats.parseDayKey(dataRef.getKey());
                final Long amount = dataSnapshot.getValue(Long.class);
                if (dateTime != null && amount != null) {
                    // Example: a parsable day key with the value 1500 gives an intake of 1500 at
                    // that day's millis.
                    i = new DailyIntake(dateTime.getMillis(), amount);
                }
            }
        }

        s.syncState.totalIntake = DailyIntake.getTotalIntakeNlSafely(i);

        // With useTimer set, TrackingSyncTask may reach startHandlerSync instead. Each path starts
        // with cancelListeners, which either detaches this listener or cancels the timer.
        SyncManager.startHandlerSync(s);
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        syncManager.stop();
    }
}
