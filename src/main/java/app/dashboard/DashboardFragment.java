/*
 * Builds a drinking-statistics dashboard. onStart opens three realtime-database queries covering
 * the last 1000 days and attaches a callback to each. The static reload method then runs
 * DashboardLoadTask on copies of the snapshot maps those callbacks share with this fragment. The
 * task walks every day from oldest to today and derives each day's amount, carried-over target,
 * percentage and streak, folding them into period, this-week, last-week, weekday and month
 * summaries. onPostExecute draws the seven-day cup chart, the weekly percentage and its change,
 * then calls refreshCupList, whose sort state lives in the tags of the two column header views.
 * onStop and every onStart detach the listeners and cancel the task, and the stopped flag keeps
 * late results away from the views.
 */
package app.dashboard;

import queries.TargetQuery;

import analytics.Analytics;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.ui.statistic.StatisticActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.base.BaseDateTime;

import app.handlers.AppState;
import app.ui.MainView;
import bratevel.FragmentCallback;
import drinks.CupSize;
import drinks.DrinkCatalog;
import prefs.PreferenceReader;
import statistics.DayRecord;
import statistics.MonthComparator;
import statistics.PeriodStats;
import statistics.RangeSummary;
import statistics.WeekdayComparator;
import statistics.WeekdaySummary;
import history.HistoryLoader;
import androidx.core.graphics.ColorUtils;
import callbacks.RangeCallback;
import dates.DateFormats;
import app.div.binding.UsageListener;
import progress.StatsListener;
import units.AmountConverter;
import units.AmountFormatter;
import units.UnitSystem;
import types.StatusPosition;
import types.TargetLevel;
import kotlin.collections.CollectionsKt;
import menus.MenuTinter;
import dates.DateLabels;
import premium.PremiumGate;
import com.google.firebase.database.Query;
import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.analytics.BaseScreenTrackerFragment;
import grouping.DataGrouping;
import stats.ProgressCalculator;

/**
 * One onClick serves the two sort headers and the three statistic images, all registered in
 * onCreateView.
 */
public class DashboardFragment extends BaseScreenTrackerFragment implements View.OnClickListener {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Replaced in onCreateView by the signed-in user's unit system; it drives labels, formatting,
     * cup sizes and the volume branch in formatVolume.
     */
    public UnitSystem unitSystem = UnitSystem.DEFAULT;
    /**
     * Stays null until onCreateView creates it, so refreshCupList and onPostExecute, which both
     * format with it, must run after the view exists.
     */
    public AmountFormatter volumeFormatter = null;
    public ViewGroup contentContainer;
    public ScrollView scrollView;
    public LinearLayout weekChart;
    public TextView weekEmptyText;
    public ProgressBar weekLoadingBar;
    public TextView percentText;
    public TextView changeText;
    public TextView amountText;
    public TextView averageText;
    public ProgressBar loadingBar;
    public TextView emptyText;
    public ViewGroup dataContainer;
    public ImageView expandIcon;
    public TextView volumeUnitText;
    public ImageView countIcon;
    public TextView countUnitText;
    public LinearLayout listContainer;
    public ProgressBar listLoadingBar;
    /**
     * Each query is kept beside its callback so that stopListening can detach every callback from
     * the exact query it was added to; all six fields are null before the first onStart.
     */
    public Query statsListener = null;
    public Query usageListener = null;
    public Query targetListener = null;
    public StatsListener statsCallback = null;
    public UsageListener usageCallback = null;
    public RangeCallback targetCallback = null;
    /**
     * Reset to false on every onStart; while it is false, onStart shows the three loading bars.
     */
    public boolean dataLoaded = false;
    /**
     * Both maps are created fresh in onStart and copied by reload; they must be non-null before
     * reload runs, because the HashMap copy constructor throws on a null map.
     */
    public HashMap<String, DataSnapshot> usageMap = null;
    public HashMap<String, DataSnapshot> targetMap = null;
    /**
     * Passed to the task as its fourth parameter and read as a Long target; null there means a
     * starting target of 0, which the task replaces with the default daily target.
     */
    public DataSnapshot userSnapshot = null;
    /**
     * Only one task is tracked; reload cancels the previous one before it starts another.
     */
    public DashboardLoadTask loadTask = null;
    public MainView hostActivity;
    /**
     * Set by stopListening and cleared in onStart; reload and onPostExecute both refuse to act
     * while it is true.
     */
    public boolean stopped = false;
    static {
        // Runs once when the class is loaded, before any instance exists.
        Analytics.init(DashboardFragment.class.getSimpleName());
    }

    @Override
    public final String getScreenName() {
        return "DashboardFragment";
    }

    /**
     * Starts a fresh background computation only while the fragment is attached, its activity is
     * alive, a user is logged in and listening has not stopped. Any running task is cancelled
     * first so that at most one result reaches the views.
     */
    public static void reload(DashboardFragment fragment) {
        if (fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && AppState.isLoggedIn() && !fragment.stopped) {
            if (fragment.loadTask != null) {
                fragment.loadTask.cancel(true);
            }
            fragment.loadTask = new DashboardLoadTask(new FragmentCallback(fragment, 6));
            // Parameter order must match doInBackground: grouping source, usage map copy, target
            // map copy, user snapshot. The maps are copied so that later callback updates to the
            // fields do not reach a task that is already running.
            fragment.loadTask.execute(AppState.getUser().getSnapshot(), new HashMap(fragment.usageMap), new HashMap(fragment.targetMap), fragment.userSnapshot);
        }
    }

    /**
     * Returns a two-element array holding the number text and a unit suffix; refreshCupList uses
     * only the number. US amounts become whole fluid ounces, and any other system goes through
     * AmountConverter and its unit labels.
     */
    public static String[] formatVolume(long amountNanoliters, UnitSystem system) {
        int fluidOunces;
        float value;
        String amountTxt;
        String suffix;
        if (system == UnitSystem.US) {
            // The cast truncates toward zero. For example, 3.0E10 / 2.9573529E7 is about 1014.4,
            // which becomes 1014.
            fluidOunces = (int) (amountNanoliters / 2.9573529E7);
            // At 1000 or more, integer division drops the remainder, so 1014 prints as "1k" and
            // 2999 as "2k"; smaller values print as they are.
            if (fluidOunces >= 1000.0F) {
                amountTxt = String.format(Locale.getDefault(), "%dk", fluidOunces / 1000);
            } else {
                amountTxt = String.format(Locale.getDefault(), "%d", fluidOunces);
            }
            suffix = "fl. oz";
        } else {
            value = AmountConverter.PoundsConversion.convert(amountNanoliters);
            String[] units = AmountConverter.unitLabels;
            // only a NaN value fails both comparisons
            if (!(value >= 1000.0F) && !(value < 1000.0F)) {
                if (value >= 10000.0F) {
                    suffix = units[0];

                    float tens = value / 10000.0F;
                    if (tens % 1.0F == 0.0F) {
                        amountTxt = String.format(Locale.getDefault(), "%dk", (int) tens);
                    } else {
                        amountTxt = String.format(Locale.getDefault(), "%.1fk", tens);
                    }
                } else {
                    suffix = units[1];

                    if (value % 1.0F == 0.0F) {
                        amountTxt = String.format(Locale.getDefault(), "%d", (int) value);
                    } else {
                        amountTxt = String.format(Locale.getDefault(), "%.0f", value);
                    }
                }
            } else {
                // The usual path for any non-NaN value. The value is shown in thousands with
                // units[0]: 3000 gives "3", and 2500 gives "2.5" (with a comma in locales that use
                // one).
                suffix = units[0];

                float thousands = value / 1000.0F;
                // A whole number of thousands is printed without a decimal part, so no trailing
                // ".0" appears.
                if (thousands % 1.0F == 0.0F) {
                    amountTxt = String.format(Locale.getDefault(), "%d", (int) thousands);
                } else {
                    amountTxt = String.format(Locale.getDefault(), "%.1f", thousands);
                }
            }


        }
        return new String[]{amountTxt, suffix};
    }

    /**
     * Marks the fragment stopped before detaching anything, so a task that finishes meanwhile sees
     * the flag in onPostExecute and leaves the views alone. Calling it twice is harmless because
     * each removal is guarded by null checks.
     */
    public final void stopListening() {
        this.stopped = true;
        if (this.statsListener != null && this.statsCallback != null) {
            this.statsListener.removeEventListener(this.statsCallback);
        }
        if (this.usageListener != null && this.usageCallback != null) {
            this.usageListener.removeEventListener(this.usageCallback);
        }
        if (this.targetListener != null && this.targetCallback != null) {
            this.targetListener.removeEventListener(this.targetCallback);
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
    }

    @SuppressLint("InflateParams")
    public final void refreshCupList() {
        int volumeSort;
        ArrayList<Cup> cups = new ArrayList<>(AppState.getUser().cups.values());
        ArrayList<Cup> usedCups = new ArrayList<>();
        for (Cup cup : cups) {
            if (Cup.getUseCountSafely(cup) > 0) {
                usedCups.add(cup);
            }
        }
        // With no used cups, the placeholder text replaces the data area and no rows are built.
        if (usedCups.size() <= 0) {
            this.emptyText.setVisibility(View.VISIBLE);
            this.dataContainer.setVisibility(View.GONE);
            return;
        }
        this.emptyText.setVisibility(View.GONE);
        this.dataContainer.setVisibility(View.VISIBLE);
        Object volumeTag = this.volumeUnitText.getTag();
        // A header that has never been tagged counts as 0.
        if (volumeTag == null) {
            volumeSort = 0;
        } else {
            volumeSort = (Integer) volumeTag;
        }
        Object countTag = this.countUnitText.getTag();
        int countSort = countTag == null ? 0 : ((Integer) countTag).intValue();
        // When neither column is sorting, as on the first build, the volume column is set to 2 so
        // the table always has an active sort.
        if (volumeSort == 0 && countSort == 0) {
            volumeSort = 2;
        }
        // The resolved values are written back so onClick toggles from the state actually shown.
        this.volumeUnitText.setTag(volumeSort);
        this.countUnitText.setTag(countSort);
        // Style 1 is bold and 0 normal, so only the active column is bold, and its colour differs
        // from the inactive one.
        this.volumeUnitText.setTypeface(null, volumeSort != 0 ? 1 : 0);
        this.volumeUnitText.setTextColor(volumeSort != 0 ? -1 : -1275068417);
        this.volumeUnitText.setVisibility(View.VISIBLE);
        this.countUnitText.setTypeface(null, countSort != 0 ? 1 : 0);
        this.countUnitText.setTextColor(countSort != 0 ? -1 : -1275068417);
        this.countUnitText.setVisibility(View.VISIBLE);
        this.volumeUnitText.setText(this.unitSystem == UnitSystem.US ? "fl oz" : "Liter");
        ImageViewCompat.setImageTintList(this.expandIcon, ColorStateList.valueOf(-2130706433));
        ImageViewCompat.setImageTintList(this.countIcon, ColorStateList.valueOf(-2130706433));
        // State 1 turns the arrow 180 degrees; state 2 leaves it unrotated.
        this.expandIcon.setRotation(volumeSort == 1 ? 180.0f : 0.0f);
        this.countIcon.setRotation(countSort == 1 ? 180.0f : 0.0f);
        // INVISIBLE rather than GONE keeps the arrow's space, so the header text does not shift
        // when the sort moves to the other column.
        this.expandIcon.setVisibility(volumeSort != 0 ? View.VISIBLE : View.INVISIBLE);
        this.countIcon.setVisibility(countSort != 0 ? View.VISIBLE : View.INVISIBLE);
        if (usedCups.size() > 1) {
            // Volume 1 uses UseCountComparator and volume 2 uses WeekdayComparator(2). Otherwise
            // count 1 uses WeekdayComparator(3), and count 2 falls through to MonthComparator(2).
            Collections.sort(usedCups, volumeSort == 1 ? new UseCountComparator() : volumeSort == 2 ? new WeekdayComparator(2) : countSort == 1 ? new WeekdayComparator(3) : new MonthComparator(2));
        }
        LayoutInflater inflater = getLayoutInflater();
        int size = usedCups.size();
        // Old rows are cleared first, since every call adds one row per used cup.
        this.listContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            Cup cup = usedCups.get(i);
            View view = inflater.inflate(R.layout.row_cup_statistic, null);
            ImageView cupImage = (ImageView) view.findViewById(R.id.cupImg);
            TextView amountText = (TextView) view.findViewById(R.id.amountText);
            amountText.setSelected(true);
            TextView totalVolume = (TextView) view.findViewById(R.id.totalVolume);
            TextView cupUseCountText = (TextView) view.findViewById(R.id.cupUseCountText);
            cupImage.setImageDrawable(drinks.CupDrawables.forCup(getContext(), cup, this.unitSystem, false));
            // The cup type id is resolved for the current unit system, and its height and width
            // feed the fill level of the cup picture.
            CupSize cupSize = DrinkCatalog.getInstance().getCupSize(Cup.getCupTypeIdSafely(cup, this.unitSystem), this.unitSystem, null);
            cupImage.setImageLevel(drinks.CupDrawables.fillLevel(cupSize.height, cupSize.width, Cup.getMaxAmountSafely(cup, this.unitSystem), Cup.getAmountOrFallback(cup, 0)));
            amountText.setText(this.volumeFormatter.format(Cup.getAmountOrFallback(cup, 0)));
            // The total column shows use count times cup amount; for example, 4 uses of a
            // 250000000 amount passes 1000000000 to formatVolume.
            totalVolume.setText(formatVolume(Cup.getUseCountSafely(cup) * Cup.getAmountOrFallback(cup, 0), this.unitSystem)[0]);
            cupUseCountText.setText(String.format(Locale.getDefault(), "%dx", Cup.getUseCountSafely(cup)));
            // Shading fades down the list: with 4 rows, i = 0..3 gives alpha 255, 191, 127 and 63.
            int alpha = (int) ((255.0f / ((float) size)) * ((float) (size - i)));
            // Only the sorting column gets a visible background; the other column gets alpha 0.
            totalVolume.setBackgroundColor(ColorUtils.setAlphaComponent(-16711681, volumeSort == 0 ? 0 : alpha));
            cupUseCountText.setBackgroundColor(ColorUtils.setAlphaComponent(-16711681, countSort == 0 ? 0 : alpha));
            // Above alpha 170 the background is dense enough that the text switches to the second
            // colour. In the 4-row example that happens only on the first two rows of the sorting
            // column.
            if (alpha <= 170 || volumeSort == 0) {
                totalVolume.setTextColor(-1);
            } else {
                totalVolume.setTextColor(-570096121);
            }
            if (alpha <= 170 || countSort == 0) {
                cupUseCountText.setTextColor(-1);
            } else {
                cupUseCountText.setTextColor(-570096121);
            }
            this.listContainer.addView(view);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Both handled request codes refresh the menu and the host
        // status, but 1050 (the statistic screens opened in onClick) does so only when the result
        // carries result.refresh.all set to true.
        if (resultCode == -1 && requestCode == 1044 && data != null) {
            getActivity().invalidateOptionsMenu();
            this.hostActivity.setStatus();
        } else if (resultCode == -1 && requestCode == 1050 && data != null) {
            if (data.getBooleanExtra("result.refresh.all", false)) {
                getActivity().invalidateOptionsMenu();
                this.hostActivity.setStatus();
            }
        } else {
            // Any other code or result goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View view) {
        // Stays 0 when the tapped header has never been tagged.
        int currentSort = 0;
        int viewId = view.getId();
        if (viewId == R.id.imageToday) {
            // The three images open StatisticActivity with different integer triples, all under
            // request code 1050, so their results come back through onActivityResult.
            startActivityForResult(StatisticActivity.createIntent(view.getContext(), 20, 20, 20), 1050);
        } else if (viewId == R.id.imageLastYear) {
            startActivityForResult(StatisticActivity.createIntent(view.getContext(), 30, 20, 10), 1050);
        } else if (viewId == R.id.imageLastDays) {
            startActivityForResult(StatisticActivity.createIntent(view.getContext(), 40, 40, 20), 1050);
        } else if (viewId == R.id.volumeLayout) {
            Object volumeTag = this.volumeUnitText.getTag();
            View volumeUnitView = this.volumeUnitText;
            if (volumeTag != null) {
                currentSort = ((Integer) volumeTag).intValue();
            }
            // 0 or 1 becomes 2 and 2 becomes 1. A first tap on an inactive column sorts it in
            // state 2, and later taps alternate between the two directions.
            volumeUnitView.setTag(Integer.valueOf((currentSort == 0 || currentSort == 1) ? 2 : 1));
            // The other column is reset to 0, so only one column sorts at a time.
            this.countUnitText.setTag(Integer.valueOf(0));
            refreshCupList();
        } else if (viewId == R.id.cupUseCountLayout) {
            Object countTag = this.countUnitText.getTag();
            View countUnitView = this.countUnitText;
            if (countTag != null) {
                currentSort = ((Integer) countTag).intValue();
            }
            countUnitView.setTag(Integer.valueOf((currentSort == 0 || currentSort == 1) ? 2 : 1));
            this.volumeUnitText.setTag(Integer.valueOf(0));
            refreshCupList();
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (getActivity() != null) {
            // The menu is inflated only while the fragment is attached to an activity.
            menuInflater.inflate(R.menu.menu_statistic, menu);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statistic, container, false);
        // Without this call the framework would not invoke the option menu callbacks below.
        setHasOptionsMenu(true);
        // The host is cast to MainView; onActivityResult later calls setStatus on it without a
        // null check.
        this.hostActivity = (MainView) getActivity();
        if (this.hostActivity != null) {
            this.hostActivity.setToolbarTitle(getString(R.string.label_stat_dashboard_title), true);
        }
        // The unit system must be read before the formatter is built from it.
        this.unitSystem = AppState.getUser().getUnitSystem();
        this.volumeFormatter = new AmountFormatter(this.unitSystem);
        this.contentContainer = (ViewGroup) rootView.findViewById(R.id.contentContainer);
        // Views are found inside their own containers, so ids may repeat across sections of the
        // layout.
        this.scrollView = (ScrollView) this.contentContainer.findViewById(R.id.scrollView);
        ViewGroup weekContainer = (ViewGroup) this.scrollView.findViewById(R.id.containerWeek);
        this.weekChart = (LinearLayout) weekContainer.findViewById(R.id.weekChart);
        this.weekEmptyText = (TextView) weekContainer.findViewById(R.id.weekEmptyText);
        this.weekLoadingBar = (ProgressBar) weekContainer.findViewById(R.id.weekLoadingBar);
        ViewGroup progressContainer = (ViewGroup) this.scrollView.findViewById(R.id.containerProgress);
        this.percentText = (TextView) progressContainer.findViewById(R.id.textViewPercent);
        this.amountText = (TextView) progressContainer.findViewById(R.id.textViewAmount);
        this.averageText = (TextView) progressContainer.findViewById(R.id.textViewAverage);
        this.changeText = (TextView) progressContainer.findViewById(R.id.textViewChange);
        this.loadingBar = (ProgressBar) progressContainer.findViewById(R.id.loadingBar);
        ViewGroup amountContainer = (ViewGroup) this.scrollView.findViewById(R.id.containerAmount);
        this.emptyText = (TextView) amountContainer.findViewById(R.id.emptyText);
        this.dataContainer = (ViewGroup) amountContainer.findViewById(R.id.dataContainer);
        LinearLayout volumeLayout = (LinearLayout) amountContainer.findViewById(R.id.volumeLayout);
        this.expandIcon = (ImageView) volumeLayout.findViewById(R.id.expandIcon);
        this.volumeUnitText = (TextView) volumeLayout.findViewById(R.id.volumeUnitText);
        LinearLayout countLayout = (LinearLayout) amountContainer.findViewById(R.id.cupUseCountLayout);
        this.countIcon = (ImageView) countLayout.findViewById(R.id.countIcon);
        this.countUnitText = (TextView) countLayout.findViewById(R.id.countUnitText);
        this.listContainer = (LinearLayout) amountContainer.findViewById(R.id.listContainer);
        this.listLoadingBar = (ProgressBar) amountContainer.findViewById(R.id.listLoadingBar);
        // Header and image clicks all go to onClick, which tells them apart by view id.
        volumeLayout.setOnClickListener(this);
        countLayout.setOnClickListener(this);
        this.scrollView.findViewById(R.id.imageLastDays).setOnClickListener(this);
        this.scrollView.findViewById(R.id.imageLastYear).setOnClickListener(this);
        this.scrollView.findViewById(R.id.imageToday).setOnClickListener(this);
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_export) {
            // When this check passes, the export dialog opens; otherwise the premium prompt is
            // shown with the dashboard-export placement string.
            if (com.zipoapps.premiumhelper.d_2.b()) {
                new ExportFragment().show(getChildFragmentManager(), "statistic_export_dialog");
            } else {
                PremiumGate.show(getActivity(), "statistic-dashboard-export");
            }
            // Both branches report the export item as handled, so it never reaches the base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Nothing is tinted until the app state is ready.
        if (AppState.isReady()) {
            if (AppState.getUser().isPremium()) {
                // Premium users get the first tint only when a menu is present; a null menu
                // returns with no tint.
                if (menu != null) {
                    MenuTinter.tint(menu, -1, 179);
                    return;
                }
                return;
            }
            // Non-premium users get a different tint at full alpha.
            MenuTinter.tint(menu, -256, 255);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The loading bars show only while no data has loaded; onPostExecute hides them again.
        if (this.dataLoaded) {
            this.weekLoadingBar.setVisibility(View.GONE);
            this.loadingBar.setVisibility(View.GONE);
            this.listLoadingBar.setVisibility(View.GONE);
        } else {
            this.weekLoadingBar.setVisibility(View.VISIBLE);
            this.loadingBar.setVisibility(View.VISIBLE);
            this.listLoadingBar.setVisibility(View.VISIBLE);
        }
        // Any listeners from an earlier start are removed first so callbacks are never added
        // twice. The flags are then cleared because stopListening has just set stopped.
        stopListening();
        this.stopped = false;
        this.dataLoaded = false;
        DateTime currentDate = new DateTime();
        // Today plus the 999 days before it make 1000 days, matching the day count the load task
        // allocates.
        DateTime startDate = currentDate.minusDays(999);
        DateTime endDate = new DateTime();
        // Each query gets a freshly created map and a new callback holding this fragment, so no
        // results from a previous start carry over.
        this.statsListener = analytics.StatisticQueries.listenStats(startDate, endDate);
        this.usageMap = new HashMap<>();
        this.statsCallback = new StatsListener(this, 7);
        this.statsListener.addChildEventListener(this.statsCallback);
        this.usageListener = HistoryLoader.load(startDate, endDate);
        this.targetMap = new HashMap<>();
        this.usageCallback = new UsageListener(this);
        this.usageListener.addChildEventListener(this.usageCallback);
        // The target query starts at the first day of the window and is keyed by the current
        // user's reference under "trgt-i".
        this.targetListener = TargetQuery.forDay(startDate, PreferenceReader.reference(FirebaseAuth.getInstance().getCurrentUser(), "trgt-i"));
        this.targetCallback = new RangeCallback(this, 2);
        this.targetListener.addChildEventListener(this.targetCallback);
        // Without a target entry on or before the first day no child event comes; the single
        // read then lets the statistics load with the default target.
        this.targetListener.addListenerForSingleValueEvent(new RangeCallback.EmptyResult(this));
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Detaches all listeners and cancels the task whenever the fragment leaves the screen;
        // onStart reattaches them.
        stopListening();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The premium check runs only while an activity is attached.
            PremiumGate.check(getActivity());
        }
    }

    /**
     * Takes the four parameters passed by reload and returns a PeriodStats object, or null when it
     * is cancelled before the day loop. The result is delivered through the FragmentCallback's
     * fragment.
     */
    public static final class DashboardLoadTask extends AsyncTask {
        public final FragmentCallback callback;

        public DashboardLoadTask(FragmentCallback callback) {
            this.callback = callback;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            // The repeated cancellation checks let reload or stopListening abort the work cheaply
            // before the long day loop starts.
            if (isCancelled()) {
                return null;
            }
            DataGrouping option = (DataGrouping) params[0];
            HashMap<String, DataSnapshot> usageSnapshots = params[1] == null ? new HashMap<>() : (HashMap) params[1];
            HashMap<String, DataSnapshot> targetSnapshots = params[2] == null ? new HashMap<>() : (HashMap) params[2];

            DataSnapshot userSnapshot = (DataSnapshot) params[3];
            // A missing snapshot or missing value gives a starting target of 0.
            Long target = userSnapshot == null ? null : userSnapshot.getValue(Long.class);
            long currentTarget = target == null ? 0 : target.longValue();
            if (isCancelled()) {
                return null;
            }
            DateTime startDate = null;
            if (usageSnapshots.size() > 0) {
                Set<String> keys = usageSnapshots.keySet();
                if (isCancelled()) {
                    return null;
                }
                // The first key in string order is taken as the earliest day with usage data. An
                // empty key, or no usage at all, leaves startDate null.
                String startDateStr = (String) CollectionsKt.firstOrNull(new TreeSet(keys));
                if (!TextUtils.isEmpty(startDateStr)) {
                    startDate = DateFormats.parse(startDateStr);
                }
            }
            if (isCancelled()) {
                return null;
            }
            DateTime currentDate = new DateTime();
            // All summaries start from the user's base target. Seven weekday slots and month slots
            // are allocated, and the period itself spans 1000 days.
            PeriodStats usageStats = new PeriodStats(currentTarget, 0);
            usageStats.days = new DayRecord[1000];
            usageStats.thisWeek = new RangeSummary(7, 0);
            usageStats.lastWeek = new RangeSummary(7, 0);
            usageStats.weekdays = new WeekdaySummary[]{new WeekdaySummary(currentTarget, 0), new WeekdaySummary(currentTarget, 0), new WeekdaySummary(currentTarget, 0), new WeekdaySummary(currentTarget, 0), new WeekdaySummary(currentTarget, 0), new WeekdaySummary(currentTarget, 0), new WeekdaySummary(currentTarget, 0)};
            usageStats.months = new RangeSummary[]{new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0), new RangeSummary(currentTarget, 0)};
            usageStats.streak = 0;
            usageStats.maxStreak = 0;
            usageStats.size = 1000;
            usageStats.maxTarget = currentTarget;
            usageStats.baseTarget = currentTarget;
            usageStats.totalTarget = currentTarget;
            boolean prevTargetReached = false;
            DateTime today = new DateTime().withTimeAtStartOfDay();
            Days dayInterval = Days.ONE;
            // startInterval is today's one-day interval; it marks which day is partial.
            Interval startInterval = new Interval(today, dayInterval);
            // Counts down from 999, so days are processed oldest first and the streak runs forward
            // in time.
            for (int dayIndex = usageStats.size - 1; dayIndex >= 0; dayIndex--) {
                DayRecord day = new DayRecord();
                // Each day is the current time minus dayIndex days, truncated to midnight;
                // dayIndex 0 is today.
                day.date = currentDate.minusDays(dayIndex).withTimeAtStartOfDay();
                // Only today falls inside startInterval, so only today's record is partial.
                day.partial = startInterval.contains(day.date);
                String dateStr = DateFormats.format(day.date);
                DataSnapshot dayUseSnapshot = usageSnapshots.get(dateStr);
                day.hasData = dayUseSnapshot == null ? false : dayUseSnapshot.getValue() != null;
                // Days before the first recorded usage day are skipped. With no usage data at all,
                // every day is skipped and none are counted.
                day.skipped = startDate == null ? true : day.date.isBefore(startDate.withTimeAtStartOfDay());
                BaseDateTime dayStart = day.date;
                boolean endsBefore;
                if (dayStart == null) {
                    endsBefore = startInterval.isBeforeNow();
                } else {
                    long dayMillis = dayStart.getMillis();
                    endsBefore = startInterval.getEndMillis() <= dayMillis;
                }
                day.future = endsBefore && !startInterval.contains(day.date);
                day.counted = !day.skipped;
                // Skipped days and days without a usage value count as zero. Other amounts are
                // converted into the grouping source's unit system.
                if (!day.hasData || day.skipped) {
                    day.amount = 0L;
                } else {
                    Long dayAmount = usageSnapshots.get(dateStr).getValue(Long.class);
                    option.ensureUpdated();
                    day.amount = AmountConverter.convertAmount(option.unitSystem, dayAmount);
                }
                // a target stored for one day carries over to the following days
                DataSnapshot dayTargetSnapshot = targetSnapshots.get(dateStr);
                if (dayTargetSnapshot != null && dayTargetSnapshot.getValue() != null) {
                    Long dayTargetValue = targetSnapshots.get(dateStr).getValue(Long.class);
                    option.ensureUpdated();
                    currentTarget = AmountConverter.convertAmount(option.unitSystem, dayTargetValue);
                }
                // A target of zero or less, whether from no stored target or a stored 0, falls
                // back to the default daily target for the unit system.
                if (currentTarget <= 0) {
                    option.ensureUpdated();
                    day.target = DailyRecord.getDefaultDailyTargetNl(option.unitSystem);
                } else {
                    day.target = currentTarget;
                }
                // Past days compute their percentage from amount and target, capped at 100, and
                // derive their level from it. Today takes the percentage and level colour already
                // held by the grouping source, so it matches the live progress display.
                if (!day.partial || option == null) {
                    TargetLevel targetLevel = ProgressCalculator.targetLevelFor(day.cups = Math.min(100, ProgressCalculator.percentOf(day.amount, day.target)));
                    StatusPosition position = StatusPosition.FIRST;
                    day.level = ProgressCalculator.levelOf(targetLevel);
                } else {
                    option.ensureUpdated();
                    day.cups = Math.min(100, option.percent);
                    option.ensureUpdated();
                    option.ensureUpdated();
                    option.ensureUpdated();
                    day.level = option.targetLevelColor;
                }
                // A day with no positive target can never count as reached.
                boolean dayTargetReached = day.amount >= day.target && day.target > 0;
                day.targetReached = dayTargetReached;
                // A reached day extends a running streak or starts a new one at 1. A missed past
                // day resets it, but a missed today leaves the streak unchanged. Example: reached,
                // reached, missed, reached, then today missed gives streak 1 and maxStreak 2.
                if (dayTargetReached) {
                    if (!prevTargetReached) {
                        usageStats.streak = 1;
                    } else {
                        usageStats.streak = usageStats.streak + 1;
                    }
                } else if (!day.partial) {
                    usageStats.streak = 0;
                }
                if (usageStats.streak > usageStats.maxStreak) {
                    usageStats.maxStreak = usageStats.streak;
                }
                // Oldest first: dayIndex 999 goes to slot 0 and today (dayIndex 0) to slot 999.
                usageStats.days[(usageStats.size - dayIndex) - 1] = day;
                if (day.counted) {
                    usageStats.activeDays++;
                    usageStats.totalAmount += day.amount;
                    if (day.amount > usageStats.maxAmount) {
                        usageStats.maxAmount = day.amount;
                    }
                    usageStats.totalTarget += day.target;
                    if (day.target > usageStats.maxTarget) {
                        usageStats.maxTarget = day.target;
                    }
                    usageStats.totalCups += day.cups;
                    if (usageStats.totalCups > usageStats.maxCups) {
                        usageStats.maxCups = usageStats.totalCups;
                    }
                }
                // dayIndex 0 to 6 is the seven days ending today, and 7 to 13 is the seven days
                // before those.
                if (day.counted && dayIndex < 7) {
                    usageStats.thisWeek.activeDays++;
                    usageStats.thisWeek.totalAmount += day.amount;
                    if (day.amount > usageStats.thisWeek.maxAmount) {
                        usageStats.thisWeek.maxAmount = day.amount;
                    }
                    usageStats.thisWeek.totalTarget += day.target;
                    if (day.target > usageStats.thisWeek.maxTarget) {
                        usageStats.thisWeek.maxTarget = day.target;
                    }
                    usageStats.thisWeek.totalCups += day.cups;
                    if (day.cups > usageStats.thisWeek.maxCups) {
                        usageStats.thisWeek.maxCups = day.cups;
                    }
                }
                if (day.counted && dayIndex >= 7 && dayIndex < 14) {
                    usageStats.lastWeek.activeDays++;
                    usageStats.lastWeek.totalAmount += day.amount;
                    if (day.amount > usageStats.lastWeek.maxAmount) {
                        usageStats.lastWeek.maxAmount = day.amount;
                    }
                    usageStats.lastWeek.totalTarget += day.target;
                    if (day.target > usageStats.lastWeek.maxTarget) {
                        usageStats.lastWeek.maxTarget = day.target;
                    }
                    usageStats.lastWeek.totalCups += day.cups;
                    if (day.cups > usageStats.lastWeek.maxCups) {
                        usageStats.lastWeek.maxCups = day.cups;
                    }
                }
                // Joda numbers weekdays from 1 (Monday) to 7 (Sunday), giving indexes 0 to 6. Each
                // weekday's size counts every day, while activeDays counts only counted days.
                int weekday = day.date.getDayOfWeek() - 1;
                WeekdaySummary weekdaySummary = usageStats.weekdays[weekday];
                day.date.getDayOfWeek();
                weekdaySummary.getClass();
                usageStats.weekdays[weekday].size++;
                if (day.counted) {
                    usageStats.weekdays[weekday].activeDays++;
                    usageStats.weekdays[weekday].totalAmount += day.amount;
                    if (day.amount > usageStats.weekdays[weekday].maxAmount) {
                        usageStats.weekdays[weekday].maxAmount = day.amount;
                    }
                    usageStats.weekdays[weekday].totalTarget += day.target;
                    if (day.target > usageStats.weekdays[weekday].maxTarget) {
                        usageStats.weekdays[weekday].maxTarget = day.target;
                    }
                    usageStats.weekdays[weekday].totalCups += day.cups;
                    if (day.cups > usageStats.weekdays[weekday].maxCups) {
                        usageStats.weekdays[weekday].maxCups = day.cups;
                    }
                }
                BaseDateTime dayDate = day.date;
                dayDate.getClass();
                // monthOfYear runs from 1 to 12, so only the first twelve month slots are filled.
                int summaryIndex = dayDate.getChronology().monthOfYear().get(dayDate.getMillis()) - 1;
                usageStats.months[summaryIndex].size++;
                if (day.counted) {
                    usageStats.months[summaryIndex].activeDays++;
                    usageStats.months[summaryIndex].totalAmount += day.amount;
                    if (day.amount > usageStats.months[summaryIndex].maxAmount) {
                        usageStats.months[summaryIndex].maxAmount = day.amount;
                    }
                    usageStats.months[summaryIndex].totalTarget += day.target;
                    if (day.target > usageStats.months[summaryIndex].maxTarget) {
                        usageStats.months[summaryIndex].maxTarget = day.target;
                    }
                    usageStats.months[summaryIndex].totalCups += day.cups;
                    if (day.cups > usageStats.months[summaryIndex].maxCups) {
                        usageStats.months[summaryIndex].maxCups = day.cups;
                    }
                }
                // Remembered for the next, later day's streak decision.
                prevTargetReached = dayTargetReached;
            }
            // Summaries are calculated before they are read or sorted, because the comparators and
            // onPostExecute use the calculated averages.
            usageStats.calculate();
            usageStats.thisWeek.calculate();
            usageStats.lastWeek.calculate();
            RangeSummary thisWeek = usageStats.thisWeek;
            RangeSummary lastWeek = usageStats.lastWeek;
            thisWeek.getClass();
            long lastWeekAverage = lastWeek.average;
            for (WeekdaySummary summary : usageStats.weekdays) {
                summary.calculate();
            }
            for (RangeSummary summary : usageStats.months) {
                summary.calculate();
            }
            // Weekdays and months are reordered after calculation, so their array positions no
            // longer match weekday or month numbers.
            Arrays.sort(usageStats.weekdays, new WeekdayComparator(0));
            Arrays.sort(usageStats.months, new MonthComparator(0));
            return usageStats;
        }

        @Override
        public final void onPostExecute(Object object) {
            // A null result, from a task cancelled early, skips the drawing but still hides the
            // loading bars.
            PeriodStats stats = (PeriodStats) object;
            if (this.callback != null && !isCancelled()) {
                int i = DEFAULT_INDEX;
                DashboardFragment fragment = (DashboardFragment) this.callback.fragment;
                // The fragment must still be attached, a user logged in and listening active;
                // otherwise a late result is dropped.
                if (fragment.isAdded() && AppState.isLoggedIn() && !fragment.stopped && fragment.isAdded()) {
                    fragment.weekLoadingBar.setVisibility(View.GONE);
                    fragment.loadingBar.setVisibility(View.GONE);
                    fragment.listLoadingBar.setVisibility(View.GONE);
                    if (fragment.isAdded() && stats != null) {
                        RangeSummary thisWeek = stats.thisWeek;
                        // A week in which no day had a positive amount shows the empty text
                        // instead of the chart.
                        if (thisWeek.maxAmount <= 0) {
                            fragment.weekEmptyText.setVisibility(View.VISIBLE);
                            fragment.weekChart.setVisibility(View.GONE);
                        } else {
                            fragment.weekEmptyText.setVisibility(View.GONE);
                            fragment.weekChart.setVisibility(View.VISIBLE);
                            for (int column = 0; column < 7; column++) {
                                // The last seven records, slots 993 to 999, fill columns 0 to 6,
                                // so today is the rightmost column.
                                DayRecord day = stats.days[(stats.days.length - 7) + column];
                                LinearLayout layout = (LinearLayout) fragment.weekChart.getChildAt(column);
                                TextView dayTextView = (TextView) layout.getChildAt(1);
                                dayTextView.setText(DateLabels.dayName(fragment.getContext(), day.date.getDayOfWeek()));
                                dayTextView.setTextColor(day.targetReached ? -16711681 : -1);
                                ImageViewCompat.setImageTintList((ImageView) layout.getChildAt(2), ColorStateList.valueOf(day.targetReached ? -16711681 : -1));
                                int cupLevel;
                                if (day.amount <= 0) {
                                    cupLevel = 0;
                                } else {
                                    // Cup fill is scaled against the week's best day into the
                                    // drawable level range 0 to 10000. For example, 1500 against a
                                    // maximum of 2000 gives level 7500.
                                    cupLevel = Math.min(10000, Math.max(0, Math.round(((float) day.amount) / ((float) thisWeek.maxAmount) * 10000.0f)));
                                }
                                ImageView dayCupView = (ImageView) layout.getChildAt(0);
                                dayCupView.getDrawable().setLevel(cupLevel);
                                int cupTint = -1;
                                if (day.targetReached) {
                                    cupTint = -16711681;
                                }
                                ImageViewCompat.setImageTintList(dayCupView, ColorStateList.valueOf(cupTint));
                            }
                            fragment.weekChart.requestLayout();
                        }
                        int thisAvg = thisWeek.averagePercent;
                        RangeSummary lastWeek = stats.lastWeek;
                        int lastAvg = 0;
                        if (lastWeek != null) {
                            lastAvg = lastWeek.averagePercent;
                        }
                        // The change is the difference in average percent; with last week at 0 it
                        // is shown as 0. For example, 80 this week and 65 last week gives "+ 15
                        // %".
                        int change = lastAvg != 0 ? thisAvg - lastAvg : 0;
                        fragment.percentText.setText(String.format(Locale.getDefault(), "%d%%", thisWeek.averagePercent));
                        TextView textView = fragment.amountText;
                        Locale.getDefault();
                        textView.setText(fragment.getString(R.string.label_amount) + ": " + fragment.volumeFormatter.format(thisWeek.totalAmount));
                        textView = fragment.averageText;
                        Locale.getDefault();
                        textView.setText(fragment.getString(R.string.label_avg) + ": " + fragment.volumeFormatter.format(thisWeek.average));

                        // Without any counted day last week, the change line is hidden.
                        if (lastWeek.activeDays <= 0) {
                            fragment.changeText.setVisibility(View.GONE);
                        } else {
                            fragment.changeText.setText(String.format(Locale.getDefault(), "%s %d %%", change < 0 ? "-" : "+", Math.abs(change)));
                            fragment.changeText.setVisibility(View.VISIBLE);
                        }
                        // The cup table is rebuilt last, once the loaded results are shown.
                        fragment.refreshCupList();
                    }
                }
            }
        }
    }
}
