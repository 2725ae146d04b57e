/*
 * Checks that data written through the app's own save paths comes back through the session state
 * and the database queries, under Robolectric. Each test starts from a stored profile unit and a
 * ready session. Drinks go in through SyncHelper.saveIntake and targets through
 * TargetSaver.syncTarget, and the main looper is idled after each write so queued work runs before
 * anything is asserted. The restart test drops the FirebaseApp instances and builds the session
 * again to show the drink is still read back.
 */
package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import achievements.WeightQueries;
import app.firebase.util.SyncHelper;
import app.sync.TargetSaver;
import parsers.DailyRecordReader;
import prefs.PreferenceReader;
import queries.TargetQuery;
import remote.RemoteLogger;

/** The app's own write paths and readers over the database, through the session state. */
@RunWith(RobolectricTestRunner.class)
public class SessionDataTest {

    @Before
    public void signedInWithProfile() {
        // Unit id 1 is metric in UnitSystem; it is stored before the session is first created.
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("prof").child("unit").setValue(1);
        AppState.getInstance();
        // The session becomes ready only after the queued work on the main looper has run.
        idle();
        assertTrue(AppState.isReady());
    }

    /**
     * Runs everything queued on the main looper, so writes and the listeners posted there finish
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Amounts are in nanolitres, so 250_000_000L is 250 ml.
     */
    private static WaterIntake drink(String id, long amountNl) {
        WaterIntake intake = new WaterIntake("Glass", amountNl, 0xFF2196F3, 0, 1, null, null, 100, System.currentTimeMillis());
        intake.setId(id);
        return intake;
    }

    /**
     * dayTotal is the day's total including this drink; the day is today, taken from the session's
     * reminder settings.
     */
    private static void saveDrink(WaterIntake intake, long dayTotal) {
        AppSession session = AppState.getSession();
        SyncHelper.saveIntake(RuntimeEnvironment.getApplication(), intake, null, dayTotal, session.userData,
                WeightQueries.forDate(session.getReminderSettings2(), new DateTime()), null, null,
                FirebaseAuth.getInstance().getCurrentUser());
        idle();
    }

    @Test
    public void drinkSavedForTodayIsReadBackWithTheDayTotal() {
        saveDrink(drink("drink-1", 250_000_000L), 250_000_000L);

        AppSession session = AppState.getSession();
        WaterIntake read = session.dayLog.get("drink-1");
        assertNotNull(read);
        assertEquals(Long.valueOf(250_000_000L), read.getAmount());
        assertEquals(250_000_000L, session.intake);
    }

    @Test
    public void newestTargetOnOrBeforeADayIsFound() {
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // Targets 10 and 5 days back and 3 days ahead; each sum amount carries its offset, so the
        // record found tells which day it came from.
        for (int offset : new int[] {-10, -5, 3}) {
            DateTime day = today.plusDays(offset);
            DailyRecord record = new DailyRecord(day, null, null, null, null, null, null, 2_000_000_000L + offset, true);
            TargetSaver.syncTarget(WeightQueries.forDate(null, day), record, record);
        }
        idle();

        AtomicReference<DailyRecord> found = new AtomicReference<>();
        TargetQuery.forDay(today, PreferenceReader.reference(FirebaseAuth.getInstance().getCurrentUser(), "trgt"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        found.set(DailyRecordReader.parse(snapshot));
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();

        // Only records on or before today count, and the newer of those is 5 days back:
        // 2,000,000,000 - 5 = 1,999,999,995.
        assertEquals(Long.valueOf(2_000_000_000L - 5), found.get().getSumAmount());
    }

    @Test
    public void dataWrittenBeforeARestartIsThereAfterIt() {
        saveDrink(drink("drink-2", 330_000_000L), 330_000_000L);

        // Dropping the Firebase instances stands for an app restart; getInstance then builds the
        // session again from the stored data.
        FirebaseApp.clearInstancesForTest();
        AppState.getInstance();
        idle();

        assertTrue(AppState.isReady());
        assertEquals(Long.valueOf(330_000_000L), AppState.getSession().dayLog.get("drink-2").getAmount());
        assertEquals(330_000_000L, AppState.getSession().intake);
    }
}
