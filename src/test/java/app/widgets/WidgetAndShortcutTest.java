/*
 * Checks widget setup and a favourite cup's launcher shortcut end to end, the way the home screen
 * and launcher would drive them. The setup gives a returning user one saved cup. placeAndConfigure
 * registers a widget with the shadow AppWidgetManager and opens its configure screen.
 * runDrinkRequest runs the service that a tap or shortcut starts until it stops itself.
 * drinksOfTheCup and diaryTotal then read the result back from the session and the diary. Nearly
 * every step posts work to the main looper, so idle() must run after each step before anything is
 * read or asserted.
 */
package app.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valrato.water.alarm.ui.intake.IntakeGrid.cell;
import static com.valrato.water.alarm.ui.intake.IntakeGrid.tapCup;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.appwidgets.HydrocoachOneCupAppWidgetProvider;
import com.valrato.water.alarm.appwidgets.HydrocoachProPieAppWidgetProvider;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.intake.CupActivity;
import com.valrato.water.alarm.ui.intake.IntakeActivity;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.time.Duration;
import java.util.List;

import achievements.WeightQueries;
import app.handlers.AppState;
import app.sync.TargetSaver;
import diary.DiaryDayFragment;
import diary.DiaryFragment2;
import remote.RemoteLogger;
import settings.AppSettings;

/** Widgets configured through the home screen's configure intent, and a favourite cup's shortcut. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAndShortcutTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set once per test by the setup; tests compare against its id and its amount.
     */
    private Cup cup;

    /** A returning user (profile, today's target) with one cup made on the cup screen. */
    @Before
    public void returningUserWithACup() {
        // The profile's unit is written before AppState.getInstance() is first called on the next
        // line.
        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("prof").child("unit").setValue(1);
        AppState.getInstance();
        // Lets the session's posted loading finish before the target is saved.
        idle();
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // Today's record starts at midnight, with a target amount of 2_000_000_000L.
        DailyRecord target = new DailyRecord(today, null, null, null, null, null, null, 2_000_000_000L, true);
        // The same record is passed as both arguments to syncTarget.
        TargetSaver.syncTarget(WeightQueries.forDate(null, today), target, target);
        CupActivity screen = Robolectric.buildActivity(CupActivity.class).setup().get();
        idle();
        screen.amountSeekBar.setProgress(2);
        // setProgress reports fromUser as false, so the listener is also called directly with
        // true, as a finger drag would.
        shadowOf(screen.amountSeekBar).getOnSeekBarChangeListener().onProgressChanged(screen.amountSeekBar, 2, true);
        screen.saveButton.performClick();
        idle();
        // The cup list is read back from the session; the test expects the saved cup at index 0.
        cup = AppState.getSession().getCups(1).get(0);
    }

    private static void idle() {
        // Runs everything already queued on the main looper, but not tasks delayed past the
        // current clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As a home screen places a widget: the provider's info from the manifest, a bound widget id,
     * then the info's configure activity started by its configure intent.
     */
    private IntakeActivity placeAndConfigure(Class<?> provider, int widgetId) throws Exception {
        ComponentName component = new ComponentName(context, provider);
        // The widget XML's resource id comes from the receiver's provider meta-data, so this
        // follows the manifest rather than a fixed layout.
        int xmlId = context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA)
                .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        XmlResourceParser xml = context.getResources().getXml(xmlId);
        // Skips the prolog until the root element, whose android:configure attribute names the
        // configure activity.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        info.configure = new ComponentName(context, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
        // The provider is installed and the id bound, so getViewFor(widgetId) later returns this
        // widget's views.
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(info);
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(widgetId, component);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // A home screen can only launch the configure activity if it declares the configure action
        // in an intent filter, so the package's filters are searched for it.
        boolean filtered = false;
        for (ResolveInfo resolved : context.getPackageManager().queryIntentActivities(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(context.getPackageName()), 0)) {
            filtered |= resolved.activityInfo.name.equals(info.configure.getClassName());
        }
        assertTrue(filtered);
        IntakeActivity screen = (IntakeActivity) Robolectric.buildActivity(
                Class.forName(info.configure.getClassName()).asSubclass(Activity.class), configure).setup().get();
        idle();
        return screen;
    }

    /** Runs the drink request that was started, as Android runs its service, until it stops. */
    private static void runDrinkRequest() throws Exception {
        // Taking the next started service also removes it from the queue; a null here means the
        // tap started no request.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        Service service = Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                .asSubclass(Service.class), started).create().startCommand(0, 1).get();
        // Polls for up to 300 rounds of 10 ms (about 3 s), idling between rounds so work posted
        // back from the service's threads can run and lead to stopSelf.
        for (int i = 0; i < 300 && !shadowOf(service).isStoppedBySelf(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        idle();
    }

    /** Today's total as the diary shows it. */
    private static long diaryTotal(MainActivity main) {
        // The total comes from the day page's getGoalAmount, which each test compares with the
        // session's intake.
        DiaryFragment2 diary = (DiaryFragment2) main.getSupportFragmentManager().findFragmentByTag(DiaryFragment2.TAG);
        DiaryDayFragment day = (DiaryDayFragment) diary.getChildFragmentManager().findFragmentByTag("f1999");
        return day.getGoalAmount();
    }

    private long drinksOfTheCup() {
        long count = 0;
        // Counts today's drinks whose amount equals the cup's amount in the current unit system.
        // The match is by amount, not by cup id, and a missing amount falls back to 0.
        for (WaterIntake drink : AppState.getSession().dayLog.values()) {
            count += WaterIntake.getAmountOrFallback(drink, AppState.getInstance().getUnitSystem(), 0)
                    == Cup.getAmountSafely(cup, AppState.getInstance().getUnitSystem()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void oneCupWidgetConfiguredByTheHomeScreenLogsItsCupOnATap() throws Exception {
        // Widget id 7 is configured by tapping the first cup and pressing the save menu item.
        // Saving must finish the screen with RESULT_OK and store the cup's id for id 7.
        IntakeActivity screen = placeAndConfigure(HydrocoachOneCupAppWidgetProvider.class, 7);
        tapCup(screen, 0);
        shadowOf(screen).clickMenuItem(R.id.n2131361875);
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(cup.getId(), AppSettings.get(context).getCupId(7));

        // Clicking the widget's root view stands for a tap on the home screen; it must start a
        // drink request.
        shadowOf(AppWidgetManager.getInstance(context)).getViewFor(7).findViewById(R.id.root).performClick();
        runDrinkRequest();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(1, drinksOfTheCup());
        assertTrue(diaryTotal(main) > 0);
        // Exactly one drink of the cup's amount is logged, and the diary's total matches the
        // session's intake.
        assertEquals(AppState.getSession().intake, diaryTotal(main));
    }

    @Test
    public void configureScreensRefuseToSaveWithoutTheirCups() throws Exception {
        IntakeActivity oneCup = placeAndConfigure(HydrocoachOneCupAppWidgetProvider.class, 7);
        // Saving with no cup tapped keeps the screen open, shows a toast, and leaves "-1" as the
        // stored cup id for widget 7.
        shadowOf(oneCup).clickMenuItem(R.id.n2131361875);
        assertFalse(oneCup.isFinishing());
        assertEquals(context.getString(R.string.n2131887292), ShadowToast.getTextOfLatestToast());
        assertEquals("-1", AppSettings.get(context).getCupId(7));

        // The pro pie's screen wants three cups; the user has one.
        IntakeActivity proPie = placeAndConfigure(HydrocoachProPieAppWidgetProvider.class, 8);
        tapCup(proPie, 0);
        shadowOf(proPie).clickMenuItem(R.id.n2131361875);
        assertFalse(proPie.isFinishing());
        assertEquals(context.getString(R.string.n2131887291), ShadowToast.getTextOfLatestToast());
        // After the refused save, fewer than three cup ids are stored for widget 8.
        assertTrue(AppSettings.get(context).getCupIds(8).size() < 3);
    }

    @Test
    public void favouriteCupShortcutFromTheLauncherLogsItsCupOnce() throws Exception {
        // The cup is starred on the intake screen, then drunk: the drink's request makes the
        // shortcuts.
        IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class,
                IntakeActivity.createIntent(context, 83, -5364666000000L, 1)).setup().get();
        idle();
        // Clicking this view in the first cell stars the cup; the drink that follows is what
        // builds the shortcuts.
        cell(intake, 0).findViewById(R.id.n2131362342).performClick();
        idle();
        tapCup(intake, 0);
        // Advances the clock 600 ms so delayed work from the tap runs before the started request
        // is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        runDrinkRequest();

        List<ShortcutInfo> shortcuts = context.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // Exactly one dynamic shortcut exists; its id is the cup's id, and it is attached to the
        // package's launcher activity.
        assertEquals(1, shortcuts.size());
        ShortcutInfo shortcut = shortcuts.get(0);
        assertEquals(cup.getId(), shortcut.getId());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName()), 0);
        assertEquals(launcher.activityInfo.name, shortcut.getActivity().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shortcut.getIntent()).setup();
        idle();
        // Opening the main screen with the shortcut's intent starts one drink request.
        runDrinkRequest();
        // Recreating redelivers the same intent, and that must not start a second request.
        main.recreate();
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Reopened from Recents, the task's intent comes again, marked as from history.
        Robolectric.buildActivity(MainActivity.class, new Intent(shortcut.getIntent())
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)).setup();
        idle();
        // A launch marked as from history must not start a request either.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Two drinks are expected: one from the tap on the intake screen and one from the
        // shortcut.
        assertEquals(2, drinksOfTheCup());
        assertEquals(AppState.getSession().intake, diaryTotal(main.get()));
    }
}
