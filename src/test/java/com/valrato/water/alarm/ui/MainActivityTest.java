package com.valrato.water.alarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.core.view.GravityCompat;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.valrato.water.alarm.MainApplication;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import achievements.WeightQueries;
import app.handlers.AppState;
import app.sync.TargetSaver;
import remote.RemoteLogger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A returning user: a profile and a target stored for today through the app's saver. */
    @Before
    public void returningUser() {
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("prof").child("unit").setValue(1);
        DateTime today = new DateTime().withTimeAtStartOfDay();
        DailyRecord target = new DailyRecord(today, null, null, null, null, null, null, 2_000_000_000L, true);
        TargetSaver.syncTarget(WeightQueries.forDate(null, today), target, target);
        AppState.getInstance();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appStartsWithToolbarAndDrawer() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MainApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertSame(activity.binding.toolbar, activity.getAppBar());
        assertNotNull(activity.getSupportActionBar());

        activity.binding.drawerLayout.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.binding.drawerLayout.isDrawerOpen(activity.binding.drawer.panel));

        // Drawer -> Team: the toolbar shows the entry's title.
        ((NavigationView) activity.binding.drawer.panel).getMenu().performIdentifierAction(R.id.nav_team, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.label_team), String.valueOf(activity.binding.toolbar.getTitle()));
    }
}
