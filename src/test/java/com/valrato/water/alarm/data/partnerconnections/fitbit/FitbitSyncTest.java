package com.valrato.water.alarm.data.partnerconnections.fitbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.preference.CheckBoxPreference;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.firebase.auth.FirebaseAuth;
import com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.FitbitClient;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.PartnerEntry;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.intake.CupActivity;
import com.valrato.water.alarm.ui.intake.IntakeActivity;
import com.valrato.water.alarm.ui.intake.IntakeGrid;
import com.valrato.water.alarm.ui.pref.PrefActivity;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import achievements.WeightQueries;
import bratevel.PartnerConnection;
import app.handlers.AppState;
import app.settings.PartnerConnectionsPrefFragment;
import app.sync.TargetSaver;
import diary.DiaryDayFragment;
import diary.DiaryFragment;
import diary.DiaryFragment2;
import diary.DrinkSwipeCallback;
import remote.RemoteLogger;
import servers.FitbitApiServer;
import settings.AppSettings;

/**
 * Fitbit through the app's own screens, against the Fitbit Web API replacement on 127.0.0.1: the
 * sign-in redirect, drinks sent from the diary, and a Fitbit log synced into the diary.
 */
@RunWith(RobolectricTestRunner.class)
public class FitbitSyncTest {

    /**
     * The same user id goes into the issued token, the redirect fragment and every server query.
     */
    private static final String FITBIT_USER = "7QX4PL";

    private final Context app = RuntimeEnvironment.getApplication();
    private FitbitApiServer fitbit;
    private ActivityController<MainActivity> main;

    @Before
    public void returningUserAndFitbit() throws IOException {
        // The client's URL is read back from the started server rather than fixed.
        fitbit = FitbitApiServer.start(0);
        System.setProperty(FitbitClient.BASE_URL_PROPERTY, fitbit.baseUrl());
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("prof").child("unit").setValue(1);
        AppState.getInstance();
        idle();
        // Today's record, with 2_000_000_000L as its amounts.
        DailyRecord target = new DailyRecord(new DateTime(), 2_000_000_000L, false, 0L, false, 0L, false, 2_000_000_000L, false);
        TargetSaver.syncTarget(WeightQueries.forDate(null, new DateTime()), target, target);
        idle();
        // The session must be ready before any test reads dayLog or intake.
        assertTrue(AppState.isReady());
    }

    @After
    public void stopFitbit() {
        // Cleared so later tests don't reach a stopped server through the leftover property.
        System.clearProperty(FitbitClient.BASE_URL_PROPERTY);
        fitbit.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the partner calls run on other threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 500 rounds of 20 ms (about 10 s). Idling after each sleep lets callbacks
        // posted from worker threads run; if the condition still fails, the final assertion fails
        // the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The Fitbit screen of the settings; ticking "send drinks" opens the Fitbit sign-in in the
     * browser, which then answers with the redirect carrying fragment, as the browser opens it.
     */
    private ActivityController<PrefActivity> signIn(String fragment) {
        // Opens the settings screen directly on the partner-connection page for Fitbit.
        ActivityController<PrefActivity> pref = Robolectric.buildActivity(PrefActivity.class,
                PrefActivity.createIntent(app, 80, PrefActivity.KEY_PARTNER_CONNECTION, true, FitbitInfo.UNIQUE_ID)).setup();
        idle();
        // Ticking "send drinks" starts the browser sign-in instead of turning the option on at
        // once.
        sendDrinksBox(pref).performClick();
        idle();
        Intent browser = shadowOf(pref.get()).getNextStartedActivity();
        assertTrue(browser.getDataString().startsWith("https://www.fitbit.com/oauth2/authorize?"));
        // The authorization URL must send the browser back to the app's own scheme.
        assertTrue(browser.getDataString().contains("redirect_uri=wateralarm://fitbit.logincallback"));
        // Paused and stopped, as when the browser covers the screen.
        pref.pause().stop();

        // In the OAuth 2.0 implicit flow, the token or the error comes back after '#' in the
        // redirect URI.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("wateralarm://fitbit.logincallback#" + fragment))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The browser can only hand the redirect back if it resolves to an exported activity, and
        // that activity must be PrefActivity.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(redirect, 0);
        assertNotNull(resolved);
        assertEquals(PrefActivity.class.getName(), resolved.activityInfo.name);
        assertTrue(resolved.activityInfo.exported);
        // single-top: the open settings screen gets the redirect as a new intent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, resolved.activityInfo.launchMode);
        // A single-top activity that is already open receives the redirect through onNewIntent, so
        // the same instance is restarted, given the intent, then resumed.
        pref.restart().newIntent(redirect).resume();
        idle();
        return pref;
    }

    /** Runs the services the app started, as the system would (Robolectric only records them). */
    private void runStartedServices() throws Exception {
        Intent started;
        // Loops until the queue is empty, so services started by other services also run. It does
        // not wait for them to finish; callers use await afterwards.
        while ((started = shadowOf((android.app.Application) app).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
                    .create().startCommand(0, 1);
        }
        idle();
    }

    /** Every drink of today is at Fitbit, as its stored send state says. */
    private static boolean allSent() {
        // An empty day log counts as all sent.
        for (WaterIntake each : AppState.getSession().dayLog.values()) {
            PartnerEntry sent = each.getPartnerConnectionSendState(FitbitInfo.UNIQUE_ID);
            if (sent == null || sent.getSendState() == null || sent.getSendState() != PartnerConnection.SEND_SUCCESS) {
                return false;
            }
        }
        return true;
    }

    private static CheckBoxPreference sendDrinksBox(ActivityController<PrefActivity> pref) {
        // The preference key's numeric prefix matches the transaction type: 11 is the send-drinks
        // box here, and 10 is ticked later to enable type 10.
        PartnerConnectionsPrefFragment screen = (PartnerConnectionsPrefFragment) pref.get().getCurrentFragment();
        return screen.findPreference("11_partner_connection_pref_key");
    }

    @Test
    public void signedInFitbitGetsTheDiarysDrinksAndSyncsItsLogsIn() throws Exception {
        // The server only accepts tokens it has issued.
        String token = fitbit.issueToken(FITBIT_USER);
        ActivityController<PrefActivity> pref = signIn("access_token=" + token + "&user_id=" + FITBIT_USER
                + "&scope=nutrition+profile+weight&token_type=Bearer&expires_in=31536000");
        FitbitInfo info = new FitbitInfo();
        // The redirect's token alone must enable sending, which is type 11.
        assertTrue(info.isTransactionTypeEnabledInSettings(app, 11));
        assertTrue(sendDrinksBox(pref).isChecked());
        // "Receive drinks" needs no second sign-in.
        PartnerConnectionsPrefFragment screen = (PartnerConnectionsPrefFragment) pref.get().getCurrentFragment();
        // Type 10 ("receive drinks") turns on with a click and opens no second browser.
        screen.findPreference("10_partner_connection_pref_key").performClick();
        idle();
        assertTrue(info.isTransactionTypeEnabledInSettings(app, 10));
        pref.pause().stop().destroy();

        // Two cups are made, with 2 and 4 seek-bar steps.
        newCup(2);
        newCup(4);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        String today = LocalDate.now().toString();
        addDrinkWithCup(0);
        addDrinkWithCup(1);
        // Each of the two drinks must appear as its own water log for today.
        assertEquals(2, fitbit.waterLogs(FITBIT_USER, today).size());
        double sum = 0;
        for (double ml : fitbit.waterLogs(FITBIT_USER, today).values()) {
            sum += ml;
        }
        // The server logs millilitres, while the session holds millionths of a millilitre, so
        // intake / 1e6 must equal the logs' sum to within 0.1.
        assertEquals(AppState.getSession().intake / 1e6, sum, 0.1);

        // Editing a drink changes its Fitbit log.
        DiaryFragment list = drinksList();
        WaterIntake drink = list.drinkAdapter.entries.get(0);
        // The drink keeps the Fitbit log id it was sent under; the edit must change that same log.
        String logId = drink.getPartnerEntryId(FitbitInfo.UNIQUE_ID);
        assertNotNull(logId);
        double before = fitbit.waterLogs(FITBIT_USER, today).get(Long.parseLong(logId));
        ((diary.DrinkLogAdapter.EntryViewHolder) list.recyclerView1.findViewHolderForAdapterPosition(0)).bottomRow.performClick();
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        CupActivity cup = Robolectric.buildActivity(CupActivity.class, edit).setup().get();
        idle();
        // Dragging to the maximum raises the amount, so the log's amount must grow past before.
        drag(cup, cup.amountSeekBar.getMax());
        cup.saveButton.performClick();
        idle();
        runStartedServices();
        await(() -> fitbit.waterLogs(FITBIT_USER, today).get(Long.parseLong(logId)) > before && allSent());
        main.resume();
        idle();

        // Swiping a drink away deletes its Fitbit log once the undo time is over.
        list = drinksList();
        String deletedLog = list.drinkAdapter.entries.get(1).getPartnerEntryId(FitbitInfo.UNIQUE_ID);
        // onSwiped is called directly in place of a gesture. The deletion waits out UNDO_DELAY_MS,
        // so the clock is moved 100 ms past it before the started services run.
        new DrinkSwipeCallback(list).onSwiped(list.recyclerView1.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DrinkSwipeCallback.UNDO_DELAY_MS + 100));
        runStartedServices();
        await(() -> !fitbit.waterLogs(FITBIT_USER, today).containsKey(Long.parseLong(deletedLog)));
        // Of the two logs, only the edited one is left.
        assertEquals(1, fitbit.waterLogs(FITBIT_USER, today).size());

        // A log made on Fitbit's side shows in the diary after the sync of the diary's next start.
        long fitbitLog = fitbit.logWater(FITBIT_USER, today, 330);
        // Pausing and resuming the main screen starts the diary's sync.
        main.pause();
        main.resume();
        await(() -> {
            for (WaterIntake each : AppState.getSession().dayLog.values()) {
                if (String.valueOf(fitbitLog).equals(each.getPartnerEntryId(FitbitInfo.UNIQUE_ID))) {
                    return true;
                }
            }
            return false;
        });
        ArrayList<Long> shown = new ArrayList<>();
        list = drinksList();
        for (int i = 0; i < list.drinkAdapter.entries.size(); i++) {
            shown.add(WaterIntake.getAmountWithFactorOrFallback(list.drinkAdapter.entries.get(i),
                    AppState.getInstance().getUnitSystem(), 0));
        }
        // 330 ml shows in the list as 330_000_000L.
        assertTrue(shown.contains(330_000_000L));
    }

    @Test
    public void aFitbitReadThatFailsLeavesTheDiarysDrinks() throws Exception {
        try {
            String token = fitbit.issueToken(FITBIT_USER);
            ActivityController<PrefActivity> pref = signIn("access_token=" + token + "&user_id=" + FITBIT_USER
                    + "&scope=nutrition+profile+weight&token_type=Bearer&expires_in=31536000");
            ((PartnerConnectionsPrefFragment) pref.get().getCurrentFragment()).findPreference("10_partner_connection_pref_key").performClick();
            idle();
            assertTrue(new FitbitInfo().isTransactionTypeEnabledInSettings(app, 10));
            pref.pause().stop().destroy();

            newCup(2);
            main = Robolectric.buildActivity(MainActivity.class).setup();
            idle();
            addDrinkWithCup(0);
            addDrinkWithCup(0);
            assertEquals(2, AppState.getSession().dayLog.size());

            // Fitbit no longer takes the stored token: the next sync's water-log read answers 401.
            AppSettings.getInstance(app).preferences.edit().putString(FitbitInfo.UNIQUE_ID + "_oauth_access_token", "revoked").commit();
            main.pause();
            main.resume();
            idle();
            DiaryFragment2 diary = (DiaryFragment2) main.get().getSupportFragmentManager().findFragmentByTag(DiaryFragment2.TAG);
            // A null syncTask means the sync has ended.
            await(() -> diary.syncTask == null);
            assertEquals(2, AppState.getSession().dayLog.size());
            // The failed read must leave both drinks, in the session and in the list.
            assertEquals(2, drinksList().drinkAdapter.entries.size());
        } finally {
            // AppSettings is a singleton that outlives the test; the next test starts with Fitbit off.
            AppSettings.getInstance(app).preferences.edit().clear().commit();
        }
    }

    @Test
    public void refusedSignInLeavesFitbitOff() {
        // An error fragment in place of a token must leave every type off and the box unticked,
        // with the screen still enabled for another try.
        ActivityController<PrefActivity> pref = signIn("error=access_denied&error_description=The+user+denied+the+request.");
        assertFalse(new FitbitInfo().isAnyTransactionTypeSupportedAndEnabledInSettings(app));
        assertFalse(sendDrinksBox(pref).isChecked());
        assertTrue(((PartnerConnectionsPrefFragment) pref.get().getCurrentFragment()).getPreferenceScreen().isEnabled());
    }

    // ---- the diary's screens, as a user works them (see DiaryFlowTest)

    private static void newCup(int steps) {
        CupActivity cup = Robolectric.buildActivity(CupActivity.class).setup().get();
        idle();
        drag(cup, steps);
        cup.saveButton.performClick();
        idle();
    }

    private static void drag(CupActivity cup, int steps) {
        cup.amountSeekBar.setProgress(steps);
        // setProgress reports fromUser as false, so the listener is called with true, as a drag
        // would.
        shadowOf(cup.amountSeekBar).getOnSeekBarChangeListener().onProgressChanged(cup.amountSeekBar, steps, true);
    }

    private DiaryDayFragment today() {
        DiaryFragment2 diary = (DiaryFragment2) main.get().getSupportFragmentManager().findFragmentByTag(DiaryFragment2.TAG);
        return (DiaryDayFragment) diary.getChildFragmentManager().findFragmentByTag("f1999");
    }

    private DiaryFragment drinksList() {
        DiaryDayFragment day = today();
        // Page 2 of the day pager holds the drinks list, which is found under the tag "f2".
        day.pager.setCurrentItem(2, false);
        idle();
        DiaryFragment list = (DiaryFragment) day.getChildFragmentManager().findFragmentByTag("f2");
        list.refresh();
        // A RecyclerView has no child views until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.recyclerView1.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.recyclerView1.layout(0, 0, 1080, 1920);
        return list;
    }

    private void addDrinkWithCup(int position) throws Exception {
        // The day page's bottom button opens the intake screen; the main screen is paused while it
        // covers it.
        today().bottomButton.performClick();
        Intent launched = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class, launched).setup().get();
        idle();
        IntakeGrid.tapCup(intake, position);
        // Advances the clock 600 ms so delayed work from the tap runs before the started services
        // are taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        runStartedServices();
        // The log count is read before waiting, so the wait ends only when one more log exists and
        // every drink reports success.
        int sent = fitbit.waterLogs(FITBIT_USER, LocalDate.now().toString()).size();
        await(() -> fitbit.waterLogs(FITBIT_USER, LocalDate.now().toString()).size() > sent && allSent());
        main.resume();
        idle();
    }
}
