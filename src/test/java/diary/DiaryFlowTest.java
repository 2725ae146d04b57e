/*
 * Robolectric tests of the diary flows on today's page. Setup stores a unit and a target for
 * today, waits for AppState to be ready, makes two cups on the cup screen and opens MainActivity.
 * Adding a drink runs from the day page's add button through IntakeActivity, whose grid is tapped
 * via IntakeGrid. Tests compare the session's day log and intake total with factored amounts of
 * the drinks. They also check edits through CupActivity, a swipe delete with undo and expiry, and
 * a target picker that refuses zero. MainActivity is paused while another screen runs and resumed
 * after it finishes, the same lifecycle a user's round trip gives.
 */
package diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.intake.CupActivity;
import com.valrato.water.alarm.ui.intake.IntakeActivity;
import com.valrato.water.alarm.ui.intake.IntakeGrid;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import achievements.WeightQueries;
import app.handlers.AppState;
import app.sync.TargetSaver;
import remote.RemoteLogger;
import target.NumberPickerDialog;

/** The diary's add, edit and swipe-delete flows through the app's own screens, on today. */
@RunWith(RobolectricTestRunner.class)
public class DiaryFlowTest {

    /**
     * Kept as a controller, not an activity, so tests can pause and resume the main screen around
     * other screens.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void signedInWithProfileOnTheDiary() {
        // Stores the profile's unit value under the signed-in user's prf/prof node before AppState
        // loads.
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("prof").child("unit").setValue(1);
        // A returning user: a target stored for today through the app's saver.
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // The same record is passed to syncTarget as both of its record arguments.
        DailyRecord target = new DailyRecord(today, null, null, null, null, null, null, 2_000_000_000L, true);
        TargetSaver.syncTarget(WeightQueries.forDate(null, today), target, target);
        // Creates AppState; idling lets its loading finish before readiness is asserted.
        AppState.getInstance();
        idle();
        assertTrue(AppState.isReady());
        // The user's cups, made on the cup screen (a new cup is its default mode).
        newCup(2);
        newCup(4);
        // The limit of Integer.MAX_VALUE asks for every cup, so exactly the two just made must be
        // there.
        assertEquals(2, AppState.getSession().getCups(Integer.MAX_VALUE).size());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(main.get().isFinishing());
    }

    /**
     * Opens the cup screen without extras, moves the amount bar by steps, saves and expects the
     * screen to close.
     */
    private static void newCup(int steps) {
        CupActivity cup = Robolectric.buildActivity(CupActivity.class).setup().get();
        idle();
        drag(cup, steps);
        cup.saveButton.performClick();
        idle();
        assertTrue(cup.isFinishing());
    }

    /** The user drags the cup screen's amount bar to steps. */
    private static void drag(CupActivity cup, int steps) {
        cup.amountSeekBar.setProgress(steps);
        // setProgress reports fromUser as false, so the listener is also called directly with
        // true, as a real drag would.
        shadowOf(cup.amountSeekBar).getOnSeekBarChangeListener().onProgressChanged(cup.amountSeekBar, steps, true);
    }

    private static void idle() {
        // Runs only tasks that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DiaryDayFragment today() {
        // FragmentStateAdapter tags its fragments "f" plus the item id, and item 1999 is today's
        // day page.
        DiaryFragment2 diary = (DiaryFragment2) main.get().getSupportFragmentManager().findFragmentByTag(DiaryFragment2.TAG);
        assertNotNull(diary);
        DiaryDayFragment day = (DiaryDayFragment) diary.getChildFragmentManager().findFragmentByTag("f1999");
        assertNotNull(day);
        return day;
    }

    /** Today's drinks page (page 2 of the day), shown as a user would. */
    private DiaryFragment drinksList() {
        DiaryDayFragment day = today();
        // false skips the smooth scroll, so the page's fragment is created on the next idle.
        day.pager.setCurrentItem(2, false);
        idle();
        DiaryFragment list = (DiaryFragment) day.getChildFragmentManager().findFragmentByTag("f2");
        assertNotNull(list);
        // The list is refreshed, then measured and laid out on a 1080 by 1920 screen so the
        // RecyclerView binds rows that findViewHolderForAdapterPosition can return.
        list.refresh();
        list.recyclerView1.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.recyclerView1.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The diary's add button, then one tap on the cup at position in the intake grid. */
    private void addDrinkWithCup(int position) {
        today().bottomButton.performClick();
        Intent launched = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IntakeActivity.class.getName(), launched.getComponent().getClassName());
        // Paused while the intake screen is in front and resumed after it closes.
        main.pause();
        IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class, launched).setup().get();
        idle();
        IntakeGrid.tapCup(intake, position);
        // The cup's level animation runs 500 ms; the screen closes when it and the save are done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(intake.isFinishing());
        main.resume();
        idle();
    }

    private static long total() {
        return AppState.getSession().intake;
    }

    private static long withFactor(WaterIntake drink) {
        // Converts a drink to its factored amount in the user's unit system, with 0 as the
        // fallback.
        return WaterIntake.getAmountWithFactorOrFallback(drink, AppState.getInstance().getUnitSystem(), 0);
    }

    @Test
    public void twoCupsAddedFromTheDiaryShowInTodaysList() {
        addDrinkWithCup(0);
        addDrinkWithCup(1);

        assertEquals(2, AppState.getSession().dayLog.size());
        long expected = 0;
        for (WaterIntake drink : AppState.getSession().dayLog.values()) {
            expected += withFactor(drink);
        }
        // Guards against an empty or all-zero log passing the equality check below.
        assertTrue(expected > 0);
        assertEquals(expected, total());

        DiaryFragment list = drinksList();
        assertEquals(2, list.drinkAdapter.entries.size());
        WaterIntake first = list.drinkAdapter.entries.get(0);
        WaterIntake second = list.drinkAdapter.entries.get(1);
        // Cups 0 and 1 were made with 2 and 4 steps, so the two entries must differ in title or
        // amount rather than repeat one drink.
        assertFalse(String.valueOf(first.getTitle()).equals(String.valueOf(second.getTitle()))
                && first.getAmount().equals(second.getAmount()));
    }

    @Test
    public void editingADrinkChangesTheTotal() {
        addDrinkWithCup(0);
        DiaryFragment list = drinksList();
        WaterIntake drink = list.drinkAdapter.entries.get(0);
        long before = total();

        RecyclerView.ViewHolder row = list.recyclerView1.findViewHolderForAdapterPosition(0);
        ((DrinkLogAdapter.EntryViewHolder) row).bottomRow.performClick();
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CupActivity.class.getName(), edit.getComponent().getClassName());
        // Mode 1, not the 0 default of a new cup, marks the launch as an edit.
        assertEquals(1, edit.getIntExtra(CupActivity.EXTRA_MODE, 0));

        main.pause();
        CupActivity cup = Robolectric.buildActivity(CupActivity.class, edit).setup().get();
        idle();
        // Dragging to the bar's maximum makes the edited amount larger than the first cup's.
        drag(cup, cup.amountSeekBar.getMax());
        cup.saveButton.performClick();
        idle();
        assertTrue(cup.isFinishing());
        main.resume();
        idle();

        // The edit keeps the drink's id, so it replaces the entry in the day log.
        WaterIntake edited = AppState.getSession().dayLog.get(drink.getId());
        assertNotNull(edited);
        assertTrue(withFactor(edited) > withFactor(drink));
        // The total changes by exactly the difference, for example 1000 before, 250 old and 400
        // new give 1150.
        assertEquals(before - withFactor(drink) + withFactor(edited), total());
    }

    @Test
    public void swipeDeletesADrinkAndUndoBringsItBack() {
        addDrinkWithCup(0);
        addDrinkWithCup(1);
        DiaryFragment list = drinksList();
        long full = total();
        WaterIntake drink = list.drinkAdapter.entries.get(0);

        swipe(list, 0);
        // The swipe takes the drink out of the total and the day log at once, while the adapter
        // keeps it as pending delete.
        assertEquals(full - withFactor(drink), total());
        assertNull(AppState.getSession().dayLog.get(drink.getId()));
        assertTrue(list.drinkAdapter.isPendingDelete(drink));

        // Laid out again so the rebound row shows its undo button.
        list.recyclerView1.layout(0, 0, 1080, 1920);
        DrinkLogAdapter.EntryViewHolder row = (DrinkLogAdapter.EntryViewHolder) list.recyclerView1.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, row.undoButton.getVisibility());
        row.undoButton.performClick();
        idle();
        assertEquals(full, total());
        assertEquals(2, AppState.getSession().dayLog.size());

        // Without undo the row leaves the list once the undo time is over.
        swipe(list, 0);
        // Idling 100 ms past the undo delay lets the delayed removal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DrinkSwipeCallback.UNDO_DELAY_MS + 100));
        assertEquals(1, list.drinkAdapter.entries.size());
        assertEquals(1, AppState.getSession().dayLog.size());
    }

    private static void swipe(DiaryFragment list, int position) {
        RecyclerView.ViewHolder holder = list.recyclerView1.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        // onSwiped is called directly with LEFT rather than simulating a touch drag.
        new DrinkSwipeCallback(list).onSwiped(holder, androidx.recyclerview.widget.ItemTouchHelper.LEFT);
        idle();
    }

    @Test
    public void dailyTargetPickerRefusesZero() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NumberPickerDialog picker = NumberPickerDialog.newInstance(2000, "Target", "In ml", 30);
        picker.show(host.getSupportFragmentManager(), "target");
        idle();
        // A zero target is typed in; the positive button then sets no result and leaves the dialog
        // open.
        picker.volumeInput.setText("0");
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(picker.result);
        assertTrue(picker.getDialog().isShowing());
    }
}
