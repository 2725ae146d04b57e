/*
 * One-shot listener on a day's stored total that, as its error message says, puts a drink back
 * after a deletion. It reads the stored total from the snapshot, adds the drink's amount, and
 * writes the drink and the new total together in one updateChildren call. When the day contains
 * now it also updates the public team total if team mode is on, saves the drink to the app state,
 * and in every successful read it starts a create request for the drink's day. A failed read only
 * logs and writes nothing.
 */
package diary;

import e.CrashLogger;
import app.alarm.DrinkLogCrudIntent;
import app.factory.RefPaths;
import app.factory.RefPaths;
import app.handlers.AppState;
import remote.RemoteLogger;
import database.AppComponent;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import dates.DateFormats;
import app.factory.RefPaths;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyIntake;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.base.BaseDateTime;

public final class DrinkTotalRecorder implements ValueEventListener {
	public final DiaryFragmentHolder owner;
	public final WaterIntake drink;

	public DrinkTotalRecorder(DiaryFragmentHolder drinkLogView, WaterIntake entry) {
		this.owner = drinkLogView;
		this.drink = entry;
	}

	@Override
	public final void onDataChange(DataSnapshot dataSnapshot) {
		// The total is built only when the snapshot exists under a parent keyed "drnk-i" whose own
		// key parses as a date and whose value is a Long; otherwise it stays null and the safe
		// getter supplies the base.
		DailyIntake total = null;
		if (dataSnapshot.exists()) {
			DatabaseReference ref = dataSnapshot.getRef();
			if ((ref.getParent() != null) && TextUtils.equals(ref.getParent().getKey(), "drnk-i")) {
				final BaseDateTime dateTime = DateFormats.parse(ref.getKey());
				final Long entry = dataSnapshot.getValue(Long.class);
				if (dateTime != null && entry != null) {
					total = new DailyIntake(dateTime.getMillis(), entry);
				}
			}
		}

		//update totalKey for the day of the logs
		long newTotal = DailyIntake.getTotalIntakeNlSafely(total) + WaterIntake.getAmountWithFactorOrFallback(drink, AppState.getInstance().getUnitSystem(), 0);

		// Every path goes into one map so that updateChildren writes them in a single call.
		Map<String, Object> updateMap = new HashMap<>();
		String uid = RemoteLogger.currentUserId();
		// Both paths use the shown day's date, not today's: the drink under drnk/<day>/<id> and
		// the total under drnk-i/<day>.
		updateMap.put(RefPaths.begin("users/", uid, "/drnk/").append(DateFormats.format(owner.fragment.profile.day)).append("/").append(drink.getId()).toString(), drink);
		updateMap.put("users/" + uid + "/drnk-i/" + DateFormats.format(owner.fragment.profile.day), newTotal);

		// team mode, update shared total
		if (owner.fragment.profile.interval.containsNow() && UserPreferences.getUseTeamSafely(AppState.getSession().holder.getPreferences())) {
			updateMap.put(RefPaths.build("pub/users/", uid, "/drnk"), newTotal);
			updateMap.put(RefPaths.build(new StringBuilder("pub/users/"), uid, "/at"), System.currentTimeMillis());
		}
		AppComponent.getInstance().updateChildren(updateMap);
		if (owner.fragment.profile.interval.containsNow()) {
			AppState.getInstance().saveDrink(drink);
		}
		// The request carries the shown day's millis, the unit system and the drink, and is
		// started with the fragment's context.
		DrinkLogCrudIntent.newCreateRequest(84, owner.fragment.profile.day.getMillis(), AppState.getInstance().getUnitSystem(), drink, null).startService(owner.fragment.getContext());
	}

	@Override
	public final void onCancelled(@NonNull DatabaseError databaseError) {
		// The failure goes to the system log and to the crash logger, with the database error
		// attached as an exception.
		Log.e(DiaryFragment.TAG, "error requesting total of this day when inserting after deletion");
		CrashLogger.log("error requesting total of this day when inserting after deletion");
		CrashLogger.logException(databaseError.toException());
	}
}
