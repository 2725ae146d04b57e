/*
 * Deletes one water-intake entry after the stored daily total for its day has been read.
 * onDataChange rebuilds the day's total from the snapshot, subtracts the entry's amount, and sends
 * a single map of updates: it removes the entry, stores the new total, and records the entry under
 * a pending-deletion path. For today it also writes the public team total when team use is on and
 * removes the entry from the session. It then starts a delete service intent. A cancelled read
 * only logs and writes nothing.
 */
package diary;

import e.CrashLogger;
import app.factory.RefPaths;
import app.factory.RefPaths;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import org.joda.time.base.BaseDateTime;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import app.factory.RefPaths;
import remote.RemoteLogger;
import database.AppComponent;
import dates.DateFormats;
import app.alarm.DrinkLogCrudIntent;
import app.handlers.AppSession;
import app.handlers.AppState;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyIntake;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;

public final class DrinkLogDeleteCallback implements ValueEventListener {

    /**
     * Supplies the day (dayState), the unit system and the app context used below.
     */
    public final DrinkLogAdapter adapter;
    public final WaterIntake entry;

    public DrinkLogDeleteCallback(DrinkLogAdapter adapter, WaterIntake entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public final void onDataChange(DataSnapshot snapshot) {
        final DailyIntake dailyIntake;
        // A DailyIntake is built only when the snapshot exists, its parent key is "drnk-i", its
        // key parses as a date and its value reads as a Long. Otherwise null is passed to
        // getTotalIntakeNlSafely.
        if (snapshot.exists()) {
            DatabaseReference ref = snapshot.getRef();
            if (ref.getParent() != null &&
                    TextUtils.equals(ref.getParent().getKey(), "drnk-i")) {
                BaseDateTime date = DateFormats.parse
                        (ref.getKey());
                Long total = snapshot.getValue(Long.class);
                dailyIntake = (date != null
                        && total != null) ? new DailyIntake
                        (date.getMillis(), total) : null;
            } else {
                dailyIntake = null;
            }
        } else {
            dailyIntake = null;
        }
        // Example: a stored total of 1500 and an entry amount with factor of 250 give 1250. An
        // entry whose amount cannot be read subtracts 0.
        final long totalToday = (DailyIntake.getTotalIntakeNlSafely(dailyIntake))
                - WaterIntake.getAmountWithFactorOrFallback(entry, adapter.unitSystem, 0);
        // Every path goes into one map for a single updateChildren call. In a Realtime Database
        // multi-path update, a null value deletes that child.
        final HashMap<String, Object> updates = new HashMap<>();
        final String uid = RemoteLogger.currentUserId();
        updates.put(RefPaths.begin("users/", uid, "/drnk/")
                .append(DateFormats.format(adapter.dayState.day)).append("/").append(entry.getId()).toString(), null);
        updates.put("users/" + uid + "/drnk-i/" + DateFormats.format(adapter.dayState.day), totalToday);
        // The whole entry is kept under the pending-deletion path, keyed by day and entry id.
        updates.put("users/" + uid + "/con-drnk-del-pen/" + DateFormats.format(adapter.dayState.day)
                + "/" + entry.getId(), entry);
        if (adapter.dayState.interval.containsNow()) {
            // Public team totals are only updated for today and when team use is on.
            if (UserPreferences.getUseTeamSafely(AppState.getState().user.getTeam())) {
                updates.put(RefPaths.build("pub/users/", uid, "/drnk"), totalToday);
                updates.put(RefPaths.build(new StringBuilder("pub/users/"), uid, "/at"),
                        System.currentTimeMillis());
            }
        }
        AppComponent.get().updateChildren(updates);
        // The session's entries are changed only when the deleted entry belongs to today.
        if (adapter.dayState.interval.containsNow()) {
            AppSession session = AppState.getSession();
            session.removeEntry(entry.getId());
        }
        // The request carries the day's millis, the unit system and the deleted entry.
        DrinkLogCrudIntent intent = DrinkLogCrudIntent.newDeleteRequest
                (84, adapter.dayState.day.getMillis(),
                        adapter.unitSystem, entry, false);
        intent.startService(adapter.appContext);
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        // The read failed, so nothing is deleted and the details are sent to CrashLogger.
        Log.e("DrinkLogsAdapter",
                "error requesting total drinkLog of day for deletion");
        CrashLogger.log("error requesting total drinkLog of day for deletion");
        CrashLogger.log(error.getDetails());
    }

}
