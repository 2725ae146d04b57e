/*
 * Robolectric tests of the main screen for a returning user. The setup stores a profile unit and a
 * 2 L target for today, then loads the app state. One test follows the launcher intent from the
 * splash screen into MainActivity and through the navigation drawer. The other logs two drinks and
 * reads the average on the statistics screen. After each step that posts work, the main looper is
 * idled so that listeners and fragment transactions have run before the asserts.
 */
package com.valrato.water.alarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.valrato.water.alarm.MainApplication;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import achievements.WeightQueries;
import app.dashboard.DashboardFragment;
import app.firebase.util.SyncHelper;
import app.handlers.AppSession;
import app.handlers.AppState;
import app.sync.TargetSaver;
import remote.RemoteLogger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A returning user: a profile and a target stored for today through the app's saver. */
    @Before
    public void returningUser() {
        // Only the profile's unit is written; that profile node is what makes the user a returning
        // one rather than new.
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("prof").child("unit").setValue(1);
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // 2_000_000_000 nl is 2 L. The same record is passed as both the new and the previous
        // target.
        DailyRecord target = new DailyRecord(today, null, null, null, null, null, null, 2_000_000_000L, true);
        TargetSaver.syncTarget(WeightQueries.forDate(null, today), target, target);
        // Getting the singleton starts loading the session; the idle below lets the stored profile
        // and target reach it.
        AppState.getInstance();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appStartsWithToolbarAndDrawer() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MainApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher entry is the splash screen, not MainActivity, so the test starts there and
        // takes the intent the splash launches.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertSame(activity.binding.toolbar, activity.getAppBar());
        assertNotNull(activity.getSupportActionBar());

        // The drawer opens without animation (false), so a single idle is enough before asking
        // whether it is open.
        activity.binding.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.binding.drawerLayout.isDrawerOpen(activity.binding.drawer.panel));

        // Drawer -> Team: the toolbar shows the entry's title.
        ((NavigationView) activity.binding.drawer.panel).getMenu().performIdentifierAction(R.id.nav_team, 0);
        // performIdentifierAction calls the navigation listener; idling lets the fragment switch
        // and title change run before the title is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.label_team), String.valueOf(activity.binding.toolbar.getTitle()));
    }

    /** A drink of the given amount (nl) at the given time, saved as the intake screen saves one. */
    private static void drink(DateTime at, long amount) {
        WaterIntake drink = new WaterIntake("Glass", amount, 0xFF2196F3, 0, 1, null, null, 100, at.getMillis());
        // The id comes from the drink's time, so the two drinks logged below get distinct ids.
        drink.setId("drink-" + at.getMillis());
        AppSession session = AppState.getSession();
        SyncHelper.saveIntake(RuntimeEnvironment.getApplication(), drink, null, amount, session.userData,
                WeightQueries.forDate(session.getReminderSettings2(), at), null, null, FirebaseAuth.getInstance().getCurrentUser());
        // The save goes through the database listeners, which only run once the main looper is
        // idled.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void statisticsShowTheAverageAmountOfTheCountedDays() throws Exception {
        // Worked example: 600 ml yesterday and 350 ml today give (600 + 350) / 2 = 475 ml, which
        // matches the expected text.
        drink(new DateTime().minusDays(1), 600_000_000L);
        drink(new DateTime(), 350_000_000L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((NavigationView) activity.binding.drawer.panel).getMenu().performIdentifierAction(R.id.nav_statistics, 0);
        DashboardFragment dashboard = (DashboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The week's data loads asynchronously. The loop polls up to 300 rounds of idle plus a 10
        // ms sleep (at least 3 s) while the loading bar is VISIBLE, and the assert runs even if
        // the loop runs out.
        for (int i = 0; i < 300 && dashboard.weekLoadingBar.getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(activity.getString(R.string.label_avg) + ": 475 ml", dashboard.averageText.getText().toString());
    }
}
