/*
 * Writes a daily target record and its summed amount to the realtime database. With no current
 * record, the earlier record is stored under one fixed early day. Otherwise, when state.interval
 * lies before now, the current record is copied to the next day only if that day has no target
 * yet, with an optional 500 ms timeout that writes the copy anyway. The earlier record is then
 * stored for state.day. Each group of paths goes out in a single updateChildren call.
 */
package app.sync;

import database.AppComponent;
import app.factory.RefPaths;
import app.factory.RefPaths;
import app.factory.ValueFactory;
import app.handlers.AppState;
import achievements.AchievementState;
import app.factory.RefPaths;
import dates.DateFormats;
import remote.RemoteLogger;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class TargetSaver {

    public static void syncTarget(AchievementState state, DailyRecord prevRecord, DailyRecord record) {
        // prevRecord is dereferenced in both branches, so callers have to pass one.
        if (record == null) {
            // without an earlier value the target is stored under a fixed early day
            DateTime now = new DateTime(-5364666000000L).withTimeAtStartOfDay();
            String date = DateFormats.format(now);
            String userId = RemoteLogger.currentUserId();
            Map<String, Object> updates = new HashMap<>();
            // The record's day is rewritten to the fixed day before it is stored, alongside its
            // sum under trgt-i.
            updates.put(ValueFactory.joinFour("users/", userId, "/trgt/", date), prevRecord.withDay(now));
            updates.put(RefPaths.concat(new StringBuilder("users/"), userId, "/trgt-i/", date), prevRecord.getSumAmount());
            // The sum is copied to the public user node only when the team preference is on.
            if (UserPreferences.getUseTeamSafely(AppState.getInstance().session.getPreferences())) {
                updates.put(RefPaths.concat("pub/users/", userId, "/trgt"), prevRecord.getSumAmount());
            }
            AppComponent.getReference().updateChildren(updates);
            return;
        }
        boolean copyToNextDay = state.interval.isBeforeNow();
        DateTime day = state.day;
        if (copyToNextDay) {
            DateTime nextDay = day.plusDays(1);
            DailyRecord target = new DailyRecord(record, nextDay);
            String date = DateFormats.format(nextDay);
            Map<String, Object> updates = new HashMap<>();
            // These keys are relative, so they are applied under RemoteLogger.currentUserRef()
            // rather than at the root.
            updates.put("trgt/" + date, target);
            updates.put("trgt-i/" + date, target.getSumAmount());
            Timer timer = new Timer();
            DatabaseReference ref = RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("trgt").child(DateFormats.format(nextDay));
            // Acts on the first answer only: it stops the timer, so the timeout task no longer
            // fires, and it detaches itself.
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    timer.cancel();
                    ref.removeEventListener(this);
                    // the next day is only filled when it has no value yet
                    if (!snapshot.exists()) {
                        RemoteLogger.currentUserRef().updateChildren(updates);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    timer.cancel();
                    ref.removeEventListener(this);
                }
            };
            // Without the timeout the copy waits for the listener alone; with it, after 500 ms the
            // next day is written without the existence check.
            if (AppState.useWriteTimeout()) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        ref.removeEventListener(listener);
                        RemoteLogger.currentUserRef().updateChildren(updates);
                    }
                }, 500);
            }
            ref.addValueEventListener(listener);
        }
        // The earlier record is written for state.day whether or not a next-day copy was started.
        String date = DateFormats.format(day);
        String userId = RemoteLogger.currentUserId();
        Map<String, Object> updates = new HashMap<>();
        updates.put(ValueFactory.joinFour("users/", userId, "/trgt/", date), prevRecord);
        updates.put(RefPaths.concat(new StringBuilder("users/").append(userId), "/trgt-i/", date), prevRecord.getSumAmount());
        if (UserPreferences.getUseTeamSafely(AppState.getInstance().session.getPreferences())) {
            updates.put(RefPaths.concat("pub/users/", userId, "/trgt"), prevRecord.getSumAmount());
        }
        AppComponent.getReference().updateChildren(updates);
    }
}
