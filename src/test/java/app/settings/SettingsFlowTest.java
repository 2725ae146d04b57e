/*
 * Runs the main screen, the settings screen and the screens they start as one flow under
 * Robolectric, handing each result back by hand. Before each test a metric user with a 2 L target
 * for today and a 500 ml drink is saved, and then the main activity is built. openSettings starts
 * settings from the drawer and pauses the main screen; open builds whichever screen an intent
 * names; handBack gives the closed screen's result to its caller. The tests cover switching units,
 * picking the weather after a full data delete, signing in from the account row, renaming the
 * account, and signing out.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.firebase.ui.auth.KickoffActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import com.valrato.water.alarm.ui.AccountActivity;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.SplashActivity;
import com.valrato.water.alarm.ui.firstuse.QuickGoalActivity;
import com.valrato.water.alarm.ui.onboarding.IntroActivity;
import com.valrato.water.alarm.ui.pref.DeleteDataActivity;
import com.valrato.water.alarm.ui.pref.PrefActivity;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import achievements.WeightQueries;
import app.firebase.util.SyncHelper;
import app.handlers.AppSession;
import app.handlers.AppState;
import app.sync.TargetSaver;
import diary.DayProgressFragment;
import diary.DiaryDayFragment;
import diary.DiaryFragment2;
import remote.RemoteLogger;
import target.WeatherChooserDialog;
import weather.TemperatureLevel;

/** Settings opened from the main screen: the unit system, and the account row's sign-in, rename and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {

    private ActivityController<MainActivity> main;

    /** A returning user (metric profile, a 2 L target and 500 ml drunk today) on the diary. */
    @Before
    public void returningUserOnTheDiary() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Unit id 1 is metric, so the diary first shows millilitres and litres.
        RemoteLogger.userRef(user).child("prf").child("prof").child("unit").setValue(1);
        DateTime today = new DateTime();
        // 2,000,000,000 nl is the 2 L target for today; the same record serves as the new target
        // and the previous one.
        DailyRecord target = new DailyRecord(today, null, null, null, null, null, null, 2_000_000_000L, true);
        TargetSaver.syncTarget(WeightQueries.forDate(null, today), target, target);
        AppState.getInstance();
        idle();
        assertTrue(AppState.isReady());
        // 500_000_000L nl is the 500 ml drunk today.
        WaterIntake drink = new WaterIntake("Glass", 500_000_000L, 0xFF2196F3, 0, 1, null, null, 100, System.currentTimeMillis());
        drink.setId("drink-1");
        AppSession session = AppState.getSession();
        SyncHelper.saveIntake(RuntimeEnvironment.getApplication(), drink, null, 500_000_000L, session.userData,
                WeightQueries.forDate(session.getReminderSettings2(), today), null, null, user);
        // The main activity is built only after the data is saved, and setup runs it through to
        // resumed.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drawer → Settings, as the main screen starts it. */
    private IntentForResult openSettings() {
        ((NavigationView) main.get().binding.drawer.panel).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Settings is started for a result, so its answer has to be handed back to the main
        // screen.
        IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(PrefActivity.class.getName(), started.intent.getComponent().getClassName());
        // The main screen is paused while settings covers it; the unit test resumes it after the
        // result comes back.
        main.pause();
        return started;
    }

    private static Preference row(PrefActivity settings, int key) {
        // Rows are looked up by their key, which is read from the string resource.
        return ((SettingsFragment) settings.getCurrentFragment()).findPreference(settings.getString(key));
    }

    /** Today's progress page of the diary. */
    private DayProgressFragment progressPage() {
        DiaryFragment2 diary = (DiaryFragment2) main.get().getSupportFragmentManager().findFragmentByTag(DiaryFragment2.TAG);
        DiaryDayFragment day = (DiaryDayFragment) diary.getChildFragmentManager().findFragmentByTag("f1999");
        // Page 1 of the day's pager is the progress page; turning off the smooth scroll switches
        // it at once.
        day.pager.setCurrentItem(1, false);
        idle();
        return (DayProgressFragment) day.getChildFragmentManager().findFragmentByTag("f1");
    }

    /** Starts the screen of an intent that the app sent for a result. */
    private static <T extends Activity> T open(IntentForResult started, Class<T> screen) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The screen is built from the same intent the app sent, as the system would start it.
        T opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        idle();
        return opened;
    }

    /** The closed screen's answer goes back to its caller. */
    private static void handBack(Activity caller, IntentForResult started, Activity closed) {
        assertTrue(closed.isFinishing());
        // Passes the closed screen's result code and data to the caller, as the system does once a
        // screen started for a result finishes.
        shadowOf(caller).receiveResult(started.intent, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        idle();
    }

    @Test
    public void unitsSwitchedInSettingsShowOnTheProgressPage() {
        DayProgressFragment page = progressPage();
        // The texts hold only the numbers: 500 ml drunk and a 2 L target.
        assertEquals("500", page.consumedText.getText().toString());
        assertEquals("2", page.totalAmountText.getText().toString());

        IntentForResult started = openSettings();
        PrefActivity settings = open(started, PrefActivity.class);
        row(settings, R.string.pref_key_units).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        // Back finishes settings with its result, which handBack then delivers.
        settings.onBackPressed();
        handBack(main.get(), started, settings);
        main.resume();
        idle();

        View shown = progressPage().requireView();
        // In fluid ounces 500 ml is 16.9, shown as 17, and 2 L is 67.6, shown as 68.
        assertEquals("17", ((TextView) shown.findViewById(R.id.diary_statistics_title_left_text)).getText().toString());
        assertEquals("68", ((TextView) shown.findViewById(R.id.diary_statistics_left_text)).getText().toString());
    }

    @Test
    public void weatherPickedAfterAllDataIsDeletedSetsTheDaysTarget() {
        Robolectric.buildActivity(DeleteDataActivity.class, DeleteDataActivity.createIntent(main.get(),
                true, false, false, 0L, 0L)).setup();
        idle();
        // The delete screen has run, so the session holds no target that the weather could adjust.
        assertNull(AppState.getSession().latestTarget);
        PrefActivity settings = open(openSettings(), PrefActivity.class);
        row(settings, R.string.pref_key_weather).performClick();
        idle();
        WeatherChooserDialog weather = (WeatherChooserDialog) settings.getSupportFragmentManager()
                .findFragmentByTag("daily_target_setup_weather");
        // Position 0 of the level list is HOT, whose defaultCelsius of 32 is stored as the day's
        // temperature.
        weather.levelList.performItemClick(null, 0, 0);
        idle();
        assertEquals(TemperatureLevel.HOT.defaultCelsius, WeatherData.getCelsiusSafely(AppState.getSession().latestWeather));
        // With no previous target, picking the weather still has to produce a target whose weather
        // part is above zero.
        assertTrue(AppState.getSession().latestTarget.getWeatherAmount() > 0);
    }

    /** Account row of an anonymous user → intro → FirebaseUI's sign-in; returns the settings. */
    private PrefActivity signInFromTheAccountRow() {
        PrefActivity settings = open(openSettings(), PrefActivity.class);
        Preference account = row(settings, R.string.pref_key_account);
        // Before sign-in the account row shows the anonymous-account label.
        assertEquals(settings.getString(R.string.label_anonymous_account), account.getSummary());
        account.performClick();
        // The account row of an anonymous user opens the intro for a result, and the intro's start
        // button opens FirebaseUI's sign-in.
        IntentForResult toIntro = shadowOf(settings).getNextStartedActivityForResult();
        IntroActivity intro = open(toIntro, IntroActivity.class);
        intro.startButton.performClick();
        idle();
        IntentForResult toSignIn = shadowOf(intro).getNextStartedActivityForResult();
        // Results are handed back innermost first: sign-in to the intro, then the intro to
        // settings.
        handBack(intro, toSignIn, open(toSignIn, KickoffActivity.class));
        handBack(settings, toIntro, intro);
        return settings;
    }

    @Test
    public void anAnonymousUserSignsInFromTheAccountRowAndRenamesTheAccount() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        PrefActivity settings = signInFromTheAccountRow();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertFalse(user.isAnonymous());
        // The uid stays the same, so the anonymous account itself became the signed-in one.
        assertEquals(uid, user.getUid());
        // The account has no name or e-mail yet, so the row has no summary.
        assertNull(row(settings, R.string.pref_key_account).getSummary()); // no name or e-mail yet

        row(settings, R.string.pref_key_account).performClick();
        IntentForResult toAccount = shadowOf(settings).getNextStartedActivityForResult();
        AccountActivity account = open(toAccount, AccountActivity.class);
        // The name typed here becomes the row's summary once the account screen's result reaches
        // settings.
        account.nameField.setText("Hanna");
        account.onBackPressed();
        idle();
        handBack(settings, toAccount, account);
        assertEquals("Hanna", row(settings, R.string.pref_key_account).getSummary().toString());
    }

    @Test
    public void signingOutLeavesAnAnonymousUser() {
        PrefActivity settings = signInFromTheAccountRow();
        row(settings, R.string.pref_key_account).performClick();
        AccountActivity account = open(shadowOf(settings).getNextStartedActivityForResult(), AccountActivity.class);
        // Logging out finishes the account screen and starts the splash screen again, with nobody
        // signed in.
        shadowOf(account).clickMenuItem(R.id.logout);
        idle();
        assertTrue(account.isFinishing());
        Intent restart = shadowOf(account).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The restart leads to the intro; signed in anew as a new user is (its start now), the user is anonymous again.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // The splash screen starts the main screen next.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        // With no user signed in, the main screen finishes at once and sends on to the intro.
        assertTrue(restarted.isFinishing());
        Intent toIntro = shadowOf(restarted).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        intro.startButton.performClick();
        idle();
        // The intro's start button signs in a new anonymous user.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        // A new user goes on to the first-use goal screen.
        assertEquals(QuickGoalActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
