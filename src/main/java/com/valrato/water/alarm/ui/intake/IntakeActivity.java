/*
 * Shows the user's cups in a grid and acts on a tap by mode: mode 1 logs a drink for the current
 * or a chosen day, mode 2 sets the reminder's default cup, and modes 3 and 4 pick the cups of a
 * home-screen widget, three or one. Logging is a chain of database reads: the tap reads the day's
 * total, onIntakeTotalLoaded builds the intake and reads the target, onTargetLoaded reads the
 * day's achievement entry only when the goal is met, and saveIntake writes everything in one
 * multi-path update. Every read shares timeoutTimer, which each step cancels and replaces.
 */
package com.valrato.water.alarm.ui.intake;

import e.CrashLogger;
import achievements.AchievementNames;

import analytics.Analytics;

import app.handlers.AppSession;
import app.handlers.AppState;

import billing.PremiumCallback;

import util.Equality;

import cups.JsonCopier;

import database.AppComponent;

import dates.DateFormats;

import achievements.AchievementState;
import achievements.WeightQueries;

import app.firebase.util.SyncHelper;

import dates.DateLabels;
import premium.PremiumGate;

import app.intake.tasks.DayAchievementCallback;
import app.intake.tasks.DayAchievementTimeoutTask;
import app.intake.tasks.FinishOnAnimationEndListener;
import intakeflow.IntakeAdapter;
import app.intake.tasks.IntakeMenuClickListener;
import intakeflow.LevelUpdateListener;
import app.intake.tasks.TotalIntakeCallback;
import app.intake.tasks.TotalIntakeTimeoutTask;
import app.intake.tasks.TotalTargetCallback;
import app.intake.tasks.TotalTargetTimeoutTask;

import androidx.core.view.animation.PathInterpolatorCompat;

import menus.MenuTinter;

import androidx.core.content.ContextCompat;

import app.factory.RefPaths;
import app.factory.RefPaths;
import app.factory.RefPaths;

import app.alarm.DrinkLogCrudIntent;
import app.alarm.PeripheryUpdater;

import app.factory.RefPaths;

import remote.RemoteLogger;

import settings.AppSettings;

import queries.TargetQuery;

import analytics.StatisticQueries;

import units.AmountFormatter;
import units.UnitSystem;

import prefs.PreferenceReader;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserData;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.appwidgets.HydrocoachProPieAppWidgetProvider;
import com.valrato.water.alarm.services.DrinkLogCrudForegroundService;
import com.valrato.water.alarm.services.DrinkLogCrudService;
import app.ui.BaseActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class IntakeActivity extends BaseActivity implements FactorDialog.Callback {
    public static final String TAG = Analytics.tag("IntakeActivity");
    public GridView gridView;
    public TextView timeLabel;
    /**
     * Screen mode, from the "intake.mode" extra: 1 logs a drink, 2 picks the reminder's default
     * cup, 3 and 4 configure a widget. Menus, tap handling and the adapter's layout all branch on
     * it.
     */
    public int mode;
    // -5364666000000L marks "no specific day"
    public long dayMillis;
    /**
     * Day bounds (day, dayStart, interval) built in onDataLoaded from dayMillis and the reminder
     * settings; the tap, time and save code all read it.
     */
    public AchievementState dayState;
    public AmountFormatter amountFormatter;
    /**
     * Cup id that a mode 2 tap is compared against; onDataLoaded sets it from the session's
     * userId(), and a mode 2 tap replaces it with the chosen cup's id.
     */
    public String defaultCupId;
    /**
     * Time at which the time picker was last opened; onTimeSet compares the picked hour and minute
     * with it to tell whether the user changed anything.
     */
    public Calendar pickerCalendar;
    /**
     * Widget being configured in modes 3 and 4; 0 means none, and onDataLoaded closes the screen
     * in those modes when it is 0.
     */
    public int appWidgetId;
    /**
     * Mode 3 selection, at most three cup ids in tap order; the confirm item saves it only when
     * exactly three are chosen.
     */
    public ArrayList<String> selectedCupIds;
    /**
     * Mode 4 selection; "-1" means no cup, and the confirm item refuses to save that.
     */
    public String selectedCupId;
    public boolean openPro = false;
    /**
     * Replaced in onDataLoaded by the profile's unit system; cup amounts passed to the factor
     * dialog and the cup screen are read in it.
     */
    public UnitSystem unitSystem = UnitSystem.DEFAULT;
    /**
     * Picked time in millis; onTimeSet stores it even when the picked time matches the opening
     * time, so it counts only once customTimeSet is true.
     */
    public long customIntakeTime = -5364666000000L;
    public boolean customTimeSet = false;
    /**
     * Set when a screen opened from here reports a change; passed back as the "intake.recreate"
     * extra on save, back and up.
     */
    public boolean recreateNeeded = false;
    // The activity finishes once both the level animation and the save are done
    public boolean levelAnimationDone = false;
    public boolean intakeSaved = false;
    /**
     * The one pending timeout of the logging chain; each step cancels the previous timer before it
     * may schedule a new one, so at most one is pending.
     */
    public Timer timeoutTimer = null;
    public TimePickerDialog timePickerDialog = null;
    public IntakeAdapter adapter = null;
    /**
     * Handles the action buttons of a cup cell; the cup is the tag of the button's parent view.
     * Nothing happens while openPro is set.
     */
    public final CupOptionsClickListener cupActionClickListener = new CupOptionsClickListener() {
        @Override
        public final void onClick(View view) {
            IntakeActivity activity = IntakeActivity.this;
            if (!activity.openPro) {
                int id = view.getId();
                // Hydration-factor button: opens the factor dialog with the cup's factor, its
                // amount in the active unit system and its id; the answer comes back in
                // onHydrationFactorSelected.
                if (id == 2131362343) {
                    Cup cup = (Cup) ((View) view.getParent())
                            .getTag();
                    FactorDialog.newInstance(Cup.getHydrationFactorSafely(cup),
                            Cup.getAmountSafely(cup, activity.unitSystem),
                            cup.getId()).show(activity.getSupportFragmentManager(), "intake.dialog.factor");
                    return;
                }
                // Favourite button: flips the flag and writes the cup back at once.
                if (id == 2131362342) {
                    IntakeActivity.toggleFavorite(activity,
                            (Cup) ((View) view.getParent())
                            .getTag());
                    return;
                }
                // Menu button: the popup's menu resource depends on the mode, and its item clicks
                // go to IntakeMenuClickListener with this listener and the cup.
                if (id == 2131362344) {
                    Cup cup = (Cup) ((View) view.getParent())
                            .getTag();
                    PopupMenu menu = new PopupMenu(activity, view, 8388613);
                    menu.setOnMenuItemClickListener(new IntakeMenuClickListener(this, cup));
                    MenuInflater menuInflater = menu.getMenuInflater();
                    int mode = activity.mode;
                    if (mode == 1) {
                        // Pinned shortcuts need API 26 and support from the launcher, so mode 1
                        // gets its other menu resource only when both hold.
                        if (Build.VERSION.SDK_INT >= 26) {
                            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
                            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                                menuInflater.inflate(2131623942, menu.getMenu());
                            } else {
                                menuInflater.inflate(2131623941, menu.getMenu());
                            }
                        } else {
                            menuInflater.inflate(2131623941, menu.getMenu());
                        }
                    } else if (mode == 2) {
                        menuInflater.inflate(2131623938, menu.getMenu());
                    } else {
                        menuInflater.inflate(2131623948, menu.getMenu());
                    }
                    menu.show();
                }
            }
        }
    };
    /**
     * Handles a tap on a grid cell; disabled cells are ignored, and what a tap means depends on
     * the mode.
     */
    public final AdapterView.OnItemClickListener cupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            if (itemView.isEnabled()) {
                IntakeActivity activity = IntakeActivity.this;
                int mode = activity.mode;
                if (mode == 1) {
                    // The cell whose item id is -2 opens the cup list instead of logging; its
                    // result comes back under request code 1008.
                    if (id == -2L) {
                        Intent intent = new Intent(IntakeActivity.this, CupsActivity.class);
                        IntakeActivity.this.startActivityForResult(intent, 1008);
                        return;
                    }
                    // Disabling the grid blocks a second tap while this intake is saved;
                    // saveIntake enables it again only when the save cannot run.
                    activity.gridView.setEnabled(false);
                    IntakeActivity intakeActivity = IntakeActivity.this;
                    Cup item = intakeActivity.adapter.getItem(position);
                    if (AppState.instance().cache.containsKey("CupSizeAdapter")) {
                        AppState.remove("CupSizeAdapter");
                    }
                    // Both flags are reset for each tap. With no level image there is no
                    // animation, so it counts as done at once and the screen closes here if the
                    // save already finished.
                    intakeActivity.intakeSaved = false;
                    intakeActivity.levelAnimationDone = false;
                    ImageView levelView = (ImageView) itemView.findViewById(2131362341);
                    if (levelView == null) {
                        intakeActivity.levelAnimationDone = true;
                        if (intakeActivity.intakeSaved) {
                            intakeActivity.finish();
                        }
                    } else {
                        // Drains the cup's drawable level from its current value to 0 in 500 ms;
                        // the update listener applies each step to the image.
                        ValueAnimator animator = ValueAnimator.ofObject(new IntEvaluator(),
                                levelView.getDrawable().getLevel(), 0);
                        animator.setDuration(500L);
                        animator.setInterpolator(PathInterpolatorCompat.create(0.4F, 0.0F, 1.0F, 1.0F));
                        animator.addUpdateListener(new LevelUpdateListener(levelView));
                        animator.addListener(new FinishOnAnimationEndListener(intakeActivity));
                        animator.start();
                    }
                    // First read of the chain: the day's stored total. Any earlier timeout is
                    // cancelled, a new 500 ms one is scheduled only when AppState allows it, and
                    // the listener is attached last.
                    DatabaseReference totalRef = StatisticQueries.intakeTotalRef(intakeActivity.dayState.day);
                    TotalIntakeCallback callback = new TotalIntakeCallback(intakeActivity, totalRef, item);
                    Timer timer = intakeActivity.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    if (AppState.shouldScheduleTimeout()) {
                        (intakeActivity.timeoutTimer = new Timer()).schedule(new TotalIntakeTimeoutTask(intakeActivity, totalRef, callback, item), 500L);
                    }
                    totalRef.addValueEventListener(callback);
                    PremiumGate.skipNext = true;
                    return;
                }
                if (mode == 2) {
                    Cup item = activity.adapter.getItem(position);
                    // Tapping the cup that is already the default does nothing and leaves the
                    // screen open.
                    if (!Equality.areEqual(item.getId(), IntakeActivity.this.defaultCupId)) {
                        IntakeActivity.this.defaultCupId = item.getId();
                        AppSession session = AppState.session();
                        // The session's reminder settings change under the session lock, and only
                        // for a cup with a non-empty id; the database write below happens either
                        // way.
                        synchronized (session.lock) {
                            if (!TextUtils.isEmpty(item.getId())) {
                                ReminderSettings2 reminderSettings = session.reminderSettings();
                                if (reminderSettings != null) {
                                    reminderSettings.setDefaultCupSize(item.getId());
                                }
                            }
                        }
                        // Stores the new default cup under the user's "prf/rmdr/cup" path.
                        RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("rmdr").child("cup").setValue(IntakeActivity.this.defaultCupId);
                        IntakeActivity intakeActivity = IntakeActivity.this;
                        // Sets a flag on the premium helper and runs its callback before closing
                        // with RESULT_OK.
                        com.zipoapps.premiumhelper.e_2 premiumHelper = com.zipoapps.premiumhelper.e_2.a_2.a();
                        premiumHelper.n.g = true;
                        com.zipoapps.premiumhelper.util.c_2.a(intakeActivity, new PremiumCallback(premiumHelper, 3));
                        IntakeActivity.this.setResult(RESULT_OK);
                        IntakeActivity.this.finish();
                        return;
                    }
                } else {
                    if (mode == 3) {
                        Cup item = activity.adapter.getItem(position);
                        // Tapping a chosen cup removes it; another is added only while fewer than
                        // three are chosen. Example: with A, B and C chosen, tapping D changes
                        // nothing, and tapping B leaves A and C.
                        if (IntakeActivity.this.selectedCupIds.contains(item.getId())) {
                            ArrayList<String> selected = IntakeActivity.this.selectedCupIds;
                            selected.remove(selected.indexOf(item.getId()));
                        } else if (IntakeActivity.this.selectedCupIds.size() < 3) {
                            IntakeActivity.this.selectedCupIds.add(item.getId());
                        }
                        IntakeActivity.this.adapter.notifyDataSetChanged();
                        return;
                    }
                    if (mode == 4) {
                        Cup item = activity.adapter.getItem(position);
                        // Tapping the chosen cup again clears the choice to "-1"; any other cup
                        // replaces it.
                        if (Equality.areEqual(IntakeActivity.this.selectedCupId, item.getId())) {
                            IntakeActivity.this.selectedCupId = "-1";
                        } else {
                            IntakeActivity.this.selectedCupId = item.getId();
                        }
                        IntakeActivity.this.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    public final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public final void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
            Calendar calendar = Calendar.getInstance();
            IntakeActivity activity = IntakeActivity.this;
            // Starts from the shown day's millis, sets the picked hour and minute with zero
            // seconds, and moves a result before dayStart one day on. Example: day at midnight of
            // day D, dayStart 06:00 on D, pick 01:30, result 01:30 on D+1.
            calendar.setTimeInMillis(activity.dayState.day.getMillis());
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (calendar.getTimeInMillis() < activity.dayState.dayStart.getMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            // The picked time is stored either way; only a change from the opening time sets
            // customTimeSet.
            activity.customIntakeTime = calendar.getTimeInMillis();
            // Same hour and minute as when the dialog opened: customTimeSet stays as it was, and
            // the label is rewritten only for a day other than the current one.
            if (activity.pickerCalendar.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY) && activity.pickerCalendar.get(Calendar.MINUTE) == calendar.get(Calendar.MINUTE)) {
                if (!activity.dayState.interval.containsNow()) {
                    TextView view = activity.timeLabel;
                    String label = activity.getString(2131886451);
                    String repeatedLabel = activity.getString(2131886451);
                    long timeInMillis = calendar.getTimeInMillis();
                    Context applicationContext = activity.getApplicationContext();
                    view.setText(label + RefPaths.concat(repeatedLabel,
                            DateLabels.formatDate(applicationContext, timeInMillis, true) + " "
                            + DateLabels.formatTime(timeInMillis, applicationContext)));
                    activity.timeLabel.setVisibility(View.VISIBLE);
                }
                return;
            }
            // A changed time is shown after the label text and marked custom, so
            // onIntakeTotalLoaded uses it.
            TextView view = activity.timeLabel;
            String label = activity.getString(2131886451);
            long timeInMillis = calendar.getTimeInMillis();
            Context applicationContext = activity.getApplicationContext();
            String dateTimeText = DateLabels.formatDate(applicationContext, timeInMillis, true) + " "
                    + DateLabels.formatTime(timeInMillis, applicationContext);
            view.setText(label + dateTimeText);
            activity.timeLabel.setVisibility(View.VISIBLE);
            activity.customTimeSet = true;
        }
    };

    public IntakeActivity() {
        super("IntakeActivity");
    }

    /**
     * Computes the day's new total and builds the intake, then starts the target read. Example: an
     * amount with factor of 250 and a stored total of 1000 give newTotal 1250. The intake id is a
     * push key under the user's day node, generated on the device without a round trip.
     */
    public static void onIntakeTotalLoaded(IntakeActivity activity, Cup cup, long currentTotal) {
        long newTotal = Cup.getAmountWithFactorOrFallback(cup, 0) + currentTotal;
        WaterIntake intake = new WaterIntake();
        DateTime day = activity.dayState.day;
        WaterIntake newIntake = intake.withId(SyncHelper.userDayRef(FirebaseAuth.getInstance().getCurrentUser(),
                day).push().getKey()).withCupSize(cup);
        // For the current day the intake time is the picked time when customTimeSet, else now.
        if (activity.dayState.interval.containsNow()) {
            if (activity.customTimeSet) {
                newIntake.setIntakeDateTime(activity.customIntakeTime);
            } else {
                newIntake.setIntakeDateTime(System.currentTimeMillis());
            }
        } else {
            // Log the intake on the shown day, optionally at the picked time
            DateTime now = new DateTime();
            // Combines dayStart's date with the current local time of day and converts that back
            // to an instant in the local zone; seconds and millis stay from now even when the hour
            // and minute are replaced below.
            int year = activity.dayState.dayStart.getYear();
            int month = activity.dayState.dayStart.getMonthOfYear();
            int dayOfMonth = activity.dayState.dayStart.getDayOfMonth();
            org.joda.time.Chronology chronology = now.getChronology();
            long dateMillis = chronology.withUTC().getDateTimeMillis(year, month, dayOfMonth, now.getMillisOfDay());
            DateTime intakeTime = now.withMillis(chronology.getZone().convertLocalToUTC(dateMillis, false, now.getMillis()));
            // The hour and the minute come from the picked time.
            if (activity.customTimeSet) {
                BaseDateTime picked = new DateTime(activity.customIntakeTime);
                int pickedHour = picked.getChronology().hourOfDay().get(picked.getMillis());
                DateTime withHour = intakeTime.withMillis(intakeTime.getChronology().hourOfDay().set(intakeTime.getMillis(), pickedHour));
                int pickedMinute = picked.getChronology().minuteOfHour().get(picked.getMillis());
                intakeTime = withHour.withMillis(withHour.getChronology().minuteOfHour().set(withHour.getMillis(), pickedMinute));
            }
            // An intake time before the start of the shown day is moved one day forward, so a day
            // that spans midnight keeps late-night intakes.
            newIntake.setIntakeDateTime((intakeTime.isBefore(activity.dayState.dayStart) ? intakeTime.plusDays(1) : intakeTime).getMillis());
        }
        // Second read: the day's target from the "trgt-i" preference entries. Timer handling
        // matches the first read: cancel, maybe schedule 500 ms, then attach.
        Query targetQuery = TargetQuery.forDay(activity.dayState.day, PreferenceReader.reference(FirebaseAuth.getInstance().getCurrentUser(), "trgt-i"));
        TotalTargetCallback callback = new TotalTargetCallback(activity, targetQuery, cup, newTotal, newIntake);
        Timer timer = activity.timeoutTimer;
        if (timer != null) {
            timer.cancel();
        }
        if (AppState.shouldScheduleTimeout()) {
            (activity.timeoutTimer = new Timer()).schedule(new TotalTargetTimeoutTask(activity, targetQuery, callback, cup, newTotal, newIntake), 500L);
        }
        targetQuery.addValueEventListener(callback);
    }

    /**
     * Reaching the target, or being exactly on it, leads to a third read of the day's "avmt-gls"
     * entry before saving; below it the intake is saved at once with goalReached false. Example:
     * target 2000 with newTotal 2000 takes the achievement path, 1999 does not.
     */
    public static void onTargetLoaded(IntakeActivity activity, Cup cup, long newTotal,
            WaterIntake intake, long target) {
        if (newTotal >= target) {
            String dayKey = DateFormats.dayKey(activity.dayState.day);
            DatabaseReference achievementRef = RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("avmt-gls").child(dayKey);
            DayAchievementCallback callback = new DayAchievementCallback(activity, achievementRef, cup, newTotal, intake, target);
            Timer timer = activity.timeoutTimer;
            if (timer != null) {
                timer.cancel();
            }
            if (AppState.shouldScheduleTimeout()) {
                (activity.timeoutTimer = new Timer()).schedule(new DayAchievementTimeoutTask(activity, achievementRef, callback, cup, newTotal, intake, target), 500L);
            }
            achievementRef.addValueEventListener(callback);
            return;
        }
        activity.saveIntake(cup, newTotal, intake, false);
    }

    /**
     * Flips the favourite flag and writes the cup straight back. A cup whose id equals the
     * session's userId() is written as an update map on the current user's node; any other cup
     * replaces its own node.
     */
    public static void toggleFavorite(IntakeActivity activity, Cup cup) {
        cup.setIsFavorite(!Cup.getIsFavoriteSafely(cup));
        if (Equality.areEqual(cup.getId(), AppState.session().userId())) {
            DatabaseReference userRef = RemoteLogger.currentUserRef();
            userRef.updateChildren(JsonCopier.toUpdateMap(userRef, cup));
            return;
        }
        JsonCopier.cupRef(cup.getId()).setValue(cup);
    }

    /**
     * day is in millis, or the "no specific day" marker; openPro is always false when started
     * through this intent.
     */
    public static Intent createIntent(Context context, int caller, long day, int mode) {
        Intent intent = new Intent(context, IntakeActivity.class);
        intent.putExtra("intake.day", day);
        intent.putExtra("intake.mode", mode);
        intent.putExtra("intake.openPro", false);
        intent.putExtra("intake.caller", caller);
        return intent;
    }

    /**
     * Opens the cup screen on the cup, to edit it (mode 2); the answer comes back under request
     * code 1009.
     */
    public static void editCup(IntakeActivity activity, Cup cup) {
        // Amounts and cup type are read in the activity's unit system, so the cup screen gets them
        // as shown here.
        UnitSystem unitSystem = activity.unitSystem;
        Intent intent = new Intent(activity, CupActivity.class);
        intent.putExtra(CupActivity.EXTRA_CUP_ID, cup.getId());
        intent.putExtra(CupActivity.EXTRA_CUP_TYPE_ID, Cup.getCupTypeIdSafely(cup, unitSystem));
        intent.putExtra(CupActivity.EXTRA_THEME_ID, Cup.getCupThemeIdSafely(cup));
        intent.putExtra(CupActivity.EXTRA_AMOUNT, Cup.getAmountSafely(cup, unitSystem));
        intent.putExtra(CupActivity.EXTRA_MAX_AMOUNT, Cup.getMaxAmountSafely(cup, unitSystem));
        intent.putExtra(CupActivity.EXTRA_HYDRATION_FACTOR, Cup.getHydrationFactorSafely(cup));
        intent.putExtra(CupActivity.EXTRA_COLOR, Cup.getColorSafely(cup));
        intent.putExtra(CupActivity.EXTRA_TITLE, cup.getTitle());
        intent.putExtra(CupActivity.EXTRA_MODE, CupActivity.MODE_EDIT_CUP);
        activity.startActivityForResult(intent, CupActivity.REQUEST_CODE);
    }

    /**
     * Click listener of a cup's action buttons (favourite, hydration factor, menu); the cup menu's
     * listener reaches the activity through it.
     */
    public abstract class CupOptionsClickListener implements View.OnClickListener {
        public final IntakeActivity activity = IntakeActivity.this;
    }

    @Override
    public final void onFactorDialogDismissed() {}

    @Override
    public final void onHydrationFactorSelected(int newFactor, int initialFactor, String cupId) {
        // Writes only the "fct" child, and only when the factor changed; an unchanged dialog
        // writes nothing.
        if (newFactor != initialFactor) {
            JsonCopier.cupRef(cupId).child("fct").setValue(newFactor);
        }
    }

    @Override
    public final void onDataLoaded() {
        int mode = this.mode;
        // Widget modes 3 and 4 need a non-zero appWidgetId; without one the screen logs an
        // exception and closes. Every other mode always proceeds.
        if (mode != 3 && mode != 4 || appWidgetId != 0) {
            // Drops chosen ids whose cups are no longer in the session and saves the pruned list
            // for the widget.
            if (mode == 3 && selectedCupIds != null) {
                ArrayList<String> list = new ArrayList<>();
                for (String cupId : selectedCupIds) {
                    if (AppState.session().findCup(cupId) != null) {
                        list.add(cupId);
                    }
                }
                AppSettings.get(this).setCupIds(appWidgetId, list);
                selectedCupIds = list;
            }
            // A chosen cup no longer in the session becomes "-1", and the value is saved for the
            // widget.
            if (this.mode == 4) {
                if (AppState.session().findCup(selectedCupId) == null) {
                    selectedCupId = "-1";
                }
                AppSettings.get(this).setCupId(appWidgetId, selectedCupId);
            }
            long dayMillis = this.dayMillis;
            // The marker means the current day; any other value builds the day from that time
            // through the reminder settings.
            if (dayMillis == -5364666000000L) {
                dayState = WeightQueries.forNow(AppState.session().reminderSettings());
            } else {
                DateTime time = new DateTime(dayMillis);
                dayState = WeightQueries.forDay(AppState.session().reminderSettings(), time);
            }
            // Unit system and formatter follow the profile; the adapter gets the mode 1 layout and
            // flag only in mode 1.
            UnitSystem unitType = unitSystem = UserProfile.getUnitTypeSafely(AppState.session().profile());
            amountFormatter = new AmountFormatter(unitType);
            defaultCupId = AppState.session().userId();
            gridView.setOnItemClickListener(cupItemClickListener);
            int currentMode;
            IntakeAdapter newAdapter = adapter = new IntakeAdapter((currentMode = this.mode) == 1 ? 2131558579 : 2131558580, currentMode == 1) {};
            gridView.setAdapter(newAdapter);
            // A day other than the current one is named in the time label; for the current day the
            // label is hidden.
            if (!dayState.interval.containsNow()) {
                timeLabel.setText(getString(2131886451) + DateLabels.format(this, dayState));
                timeLabel.setVisibility(View.VISIBLE);
            } else {
                timeLabel.setVisibility(View.GONE);
            }
            adapter.refresh();
            // Clears the app-wide refresh flag, then calls apply on the settings that the mode 3
            // and 4 branches wrote to.
            AppState.instance().refreshNeeded = false;
            AppSettings.get(this).apply();
            return;
        }
        CrashLogger.logException(new RuntimeException("finishing IntakeActivity after init because appwidget-id is invalid"));
        finish();
    }

    @Override
    public final void onDataLoadFailed() {}

    /**
     * Writes the cup with its use count raised, the intake and the day total as one multi-path
     * update, so they land together. It needs a non-empty user id and day key; otherwise a toast
     * shows, the grid is enabled again, the cups reload and the screen stays open.
     */
    public final void saveIntake(Cup cup, long newTotal,
            WaterIntake intake, boolean goalReached) {
        String userId = RemoteLogger.currentUserId();
        String dayKey = DateFormats.dayKey(dayState.day);
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(dayKey)) {
            HashMap map = new HashMap<>();
            map.put(RefPaths.begin("users/", userId, "/cps/").append(cup.getId()).toString(), cup.withIncreasedUseCount());
            map.put("users/" + userId + "/drnk/" + DateFormats.dayKey(dayState.day) + "/" + intake.getId(), intake);
            map.put("users/" + userId + "/drnk-i/" + DateFormats.dayKey(dayState.day), newTotal);
            // Public team fields are written only for the current day and only when the user uses
            // a team.
            if (dayState.interval.containsNow() && UserPreferences.getUseTeamSafely(AppState.instance().session.preferences())) {
                map.put(RefPaths.build("pub/users/", userId, "/drnk"), newTotal);
                map.put(RefPaths.build(new StringBuilder("pub/users/"), userId, "/at"), System.currentTimeMillis());
            }
            // The goal count is the stored count plus one, written to the user's flag, the day's
            // achievement entry and, for team users, the public profile; local preferences, user
            // data and the session count take the same value, and an "unlock_achievement" event
            // carries its id. Example: a stored count of 4 writes 5 everywhere.
            if (goalReached) {
                int goalsReached = UserPreferences.getTotalGoalsReachedForAchievementSafely(AppState.instance().session
                        .preferences()) + 1;
                map.put(RefPaths.build("users/", userId, "/prf/flg/achGls"), goalsReached);
                map.put(RefPaths.build(new StringBuilder("users/").append(userId), "/avmt-gls/", dayKey), goalsReached);
                if (UserPreferences.getUseTeamSafely(AppState.instance().session.preferences())) {
                    map.put(RefPaths.build("pub/users/", userId, "/achGls"), goalsReached);
                }
                AppSession session = AppState.instance().session;
                UserPreferences preferences = session.preferences();
                // A missing preferences object is replaced by a fresh one, so the count can still
                // be passed to userData.setFlags.
                if (preferences == null) {
                    preferences = new UserPreferences();
                }
                preferences.setTotalGoalsReachedForAchievement(goalsReached);
                UserData userData = session.userData;
                if (userData != null) {
                    userData.setFlags(preferences);
                }
                AppState.instance().session.achievements = goalsReached;
                Analytics.getInstance(this);
                String achievementId = AchievementNames.idOf(goalsReached);
                Bundle bundle = new Bundle();
                bundle.putString("achievement_id", achievementId);
                Analytics.putParams(this, bundle);
                Analytics.logEvent("unlock_achievement");
            }
            AppComponent.get().updateChildren(map);
            // The drink is written here, not by the request below: it counts as the user's
            // engagement here (re-engagement is shown only while none was recorded).
            AppSettings.getInstance(this).markModified();
            String id = intake.getId();
            // Records the new intake's id app-wide; only an intake on the current day is added to
            // the session.
            AppState.instance().pendingManualDrinkInput = id;
            if (dayState.interval.containsNow()) {
                AppState.instance().session.addIntake(intake);
            }
            // Asks the drink log service to create the entry. While the screen is visible the
            // request starts itself; otherwise Android 8 and up start it as a foreground service,
            // as background starts require, and older versions use the plain service.
            DrinkLogCrudIntent request = DrinkLogCrudIntent.newCreateRequest(70, dayState.day.getMillis(), this.unitSystem, intake, cup.getId());
            if (this.isActivityVisible && !isFinishing()) {
                request.startService(this);
            } else {
                int sdkInt = Build.VERSION.SDK_INT;
                Intent serviceIntent = request.intent;
                if (sdkInt >= 26) {
                    Context applicationContext = getApplicationContext();
                    serviceIntent.setClass(this, DrinkLogCrudForegroundService.class);
                    serviceIntent.setClass(this, DrinkLogCrudForegroundService.class);
                    ContextCompat.startForegroundService(applicationContext, serviceIntent);
                } else {
                    Context applicationContext = getApplicationContext();
                    serviceIntent.setClass(this, DrinkLogCrudService.class);
                    applicationContext.startService(serviceIntent);
                }
            }
            // The result carries the new intake's id and the recreate flag; the screen closes here
            // only if the level animation already ended.
            Intent intent = new Intent();
            intent.putExtra("intake.newdrinklogid", intake.getId());
            intent.putExtra("intake.recreate", recreateNeeded);
            setResult(RESULT_OK, intent);
            this.intakeSaved = true;
            if (levelAnimationDone) {
                finish();
            }
            return;
        }
        Toast.makeText(this, getString(2131886637), Toast.LENGTH_LONG).show();
        gridView.setEnabled(true);
        adapter.refresh();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from screens started here set recreateNeeded: 1008 from the cup list, 1009 from
        // the cup screen, 1048 always when OK. Any other result, or one without data, goes to the
        // base class.
        if (resultCode == RESULT_OK && requestCode == 1048 && data != null) {
            recreateNeeded = true;
            return;
        }
        if (resultCode == RESULT_OK && requestCode == 1009 && data != null) {
            recreateNeeded = data.getBooleanExtra("com.valrato.water.alarm.result.recreate", false);
            return;
        }
        if (resultCode == RESULT_OK && requestCode == 1008 && data != null) {
            recreateNeeded = data.getBooleanExtra("cups.recreate", false);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        // PremiumGate.onLeave runs in every mode; only mode 1 passes back a pending recreate
        // before the default back handling.
        PremiumGate.onLeave(this);
        if (mode == 1 && recreateNeeded) {
            Intent intent = new Intent();
            intent.putExtra("intake.recreate", true);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558442);
        Toolbar toolbar = (Toolbar) findViewById(2131363094);
        gridView = (GridView) findViewById(2131362351);
        timeLabel = (TextView) findViewById(2131362400);
        // Restored state takes priority over the launch extras; with neither, the screen opens in
        // mode 1 for the current day with no widget.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        if (bundle == null) {
            openPro = false;
            this.mode = 1;
            dayMillis = -5364666000000L;
            this.appWidgetId = 0;
        } else {
            dayMillis = bundle.getLong("intake.day", -5364666000000L);
            // Without a mode extra the mode comes from widgetConfigureMode, so a widget host's
            // configure intent opens mode 3 or 4.
            this.mode = bundle.getInt("intake.mode", widgetConfigureMode());
            this.appWidgetId = bundle.getInt("appWidgetId", 0);
            bundle.getInt("intake.caller", -1);
            openPro = bundle.getBoolean("intake.openPro", false);
            bundle.remove("intake.openPro");
        }
        setSupportActionBar(toolbar);
        // Widget modes get a title and no up button; every other mode shows up navigation.
        if (getSupportActionBar() != null) {
            int mode = this.mode;
            if (mode == 3) {
                getSupportActionBar().setTitle(2131887291);
            } else if (mode == 4) {
                getSupportActionBar().setTitle(2131887292);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        int mode = this.mode;
        // Mode 3 starts from the widget's saved ids, skipping empty ones and "-1"; mode 4 from its
        // saved single id. Only the other modes run the premium check, and only when not started
        // with the "widget" extra set.
        if (mode == 3) {
            AppSettings settings = AppSettings.get(this);
            int appWidgetId = this.appWidgetId;
            ArrayList<String> list = new ArrayList<>();
            for (String cupId : settings.getCupIds(appWidgetId)) {
                if (!TextUtils.isEmpty(cupId) && !cupId.equals("-1")) {
                    list.add(cupId);
                }
            }
            selectedCupIds = list;
        } else if (mode == 4) {
            selectedCupId = AppSettings.get(this).getCupId(this.appWidgetId);
        } else if (getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("widget", false)) {
            PremiumGate.check(this);
        }
        initDataLoad();
    }

    /**
     * The mode of a widget host's configure intent, by the widget's provider: 3 for the pro pie's
     * three cups, 4 for the one-cup widget; 1 for any other start.
     */
    private int widgetConfigureMode() {
        if (!AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(getIntent().getAction())) {
            return 1;
        }
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this)
                .getAppWidgetInfo(getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        return info != null && HydrocoachProPieAppWidgetProvider.class.getName()
                .equals(info.provider.getClassName()) ? 3 : 4;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Mode 2 gets no menu; modes 3 and 4 share the confirm menu.
        int mode = this.mode;
        if (mode == 1) {
            getMenuInflater().inflate(2131623940, menu);
        } else if (mode == 4 || mode == 3) {
            getMenuInflater().inflate(2131623947, menu);
        }
        return true;
    }

    @Override
    public final void onDestroy() {
        // Releases the adapter's loader and its cache entry, unhooks the grid, and nulls the
        // adapter so the checks in onStart and onStop skip it.
        IntakeAdapter intakeAdapter = adapter;
        if (intakeAdapter != null) {
            intakeAdapter.loader.detach();
            if (AppState.instance().cache.containsKey("CupSizeAdapter")) {
                AppState.remove("CupSizeAdapter");
            }
            GridView view = gridView;
            if (view != null) {
                view.setAdapter(null);
            }
            adapter = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Either recreate extra on a new intent sets recreateNeeded; a new intent never clears it.
        if (intent == null || !intent.getBooleanExtra("com.valrato.water.alarm.result.recreate", false)
                && !intent.getBooleanExtra("cups.recreate", false)) {
            return;
        }
        recreateNeeded = true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 2131361845) {
            // Opens the cup list; its result arrives under request code 1008.
            startActivityForResult(new Intent(this, CupsActivity.class), 1008);
            return true;
        }
        if (itemId == 2131361870) {
            // pickerCalendar is reset to now on each opening, and the one dialog is built once and
            // then reset to the current time, so onTimeSet always compares with the opening time.
            Calendar calendar = Calendar.getInstance();
            pickerCalendar = calendar;
            TimePickerDialog dialog = timePickerDialog;
            if (dialog == null) {
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = pickerCalendar.get(Calendar.MINUTE);
                boolean is24HourFormat = DateFormat.is24HourFormat(getApplicationContext());
                Build.MANUFACTURER.equalsIgnoreCase("samsung");
                (timePickerDialog = new TimePickerDialog(this, 2131951629, timeSetListener, hour, minute, is24HourFormat)).setCancelable(true);
            } else {
                dialog.updateTime(calendar.get(Calendar.HOUR_OF_DAY), pickerCalendar.get(Calendar.MINUTE));
            }
            timePickerDialog.show();
            return true;
        }
        if (itemId == android.R.id.home) {
            // Up in modes other than 1 closes here with any pending recreate result; in mode 1 it
            // falls through to the base class.
            if (this.mode != 1) {
                if (recreateNeeded) {
                    Intent intent = new Intent();
                    intent.putExtra("intake.recreate", true);
                    setResult(RESULT_OK, intent);
                }
                PremiumGate.onLeave(this);
                finish();
                return true;
            }
        } else if (itemId == 2131361875) {
            int mode = this.mode;
            if (mode == 3) {
                // The three-cup widget needs exactly three cups; the ids are saved, the widget
                // redrawn through PeripheryUpdater, and its id returned with RESULT_OK, as a
                // widget configure result requires. Fewer shows a toast and keeps the screen open.
                if (selectedCupIds.size() == 3) {
                    AppSettings.get(this).setCupIds(appWidgetId, selectedCupIds);
                    Bundle bundle = new Bundle();
                    bundle.putIntArray("propie.appwidgetids", new int[]{appWidgetId});
                    PeripheryUpdater.handleAction(this, bundle, AppState.session());
                    Intent intent = new Intent();
                    intent.putExtra("appWidgetId", appWidgetId);
                    setResult(RESULT_OK, intent);
                    finish();
                    return true;
                }
                Toast.makeText(this, getString(2131887291), Toast.LENGTH_SHORT).show();
                return true;
            }
            if (mode == 4) {
                // The one-cup widget needs a chosen cup; "-1" shows a toast and keeps the screen
                // open.
                if (!Equality.areEqual(selectedCupId, "-1")) {
                    AppSettings.get(this).setCupId(appWidgetId, selectedCupId);
                    Bundle bundle = new Bundle();
                    bundle.putIntArray("onecup.appwidgetids", new int[]{appWidgetId});
                    PeripheryUpdater.handleAction(this, bundle, AppState.session());
                    Intent intent = new Intent();
                    intent.putExtra("appWidgetId", appWidgetId);
                    setResult(RESULT_OK, intent);
                    finish();
                    return true;
                }
                Toast.makeText(this, getString(2131887292), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu != null) {
            // Tints the menu items each time the menu is prepared.
            MenuTinter.tint(menu, -1, 179);
        }
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        checkDataState();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // While syncing, the cups are reloaded on start, except when opened with openPro.
        if (!openPro && AppState.isSyncing()) {
            IntakeAdapter intakeAdapter = adapter;
            if (intakeAdapter != null) {
                intakeAdapter.refresh();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Releases the loader and cache entry when hidden but keeps the adapter, so onStart can
        // refresh it; onDestroy drops it.
        IntakeAdapter intakeAdapter = adapter;
        if (intakeAdapter != null) {
            intakeAdapter.loader.detach();
            if (AppState.instance().cache.containsKey("CupSizeAdapter")) {
                AppState.remove("CupSizeAdapter");
            }
        }
    }
}
