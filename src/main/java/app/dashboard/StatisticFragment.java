/*
 * Shows one page of intake statistics as a combined bar and line chart, covering the date range
 * and grouping passed in its arguments. onResume queries snapshots for the range. The static steps
 * loadStatistics, loadSUntil and loadTarget each set one received flag, detach every listener
 * through cancelTasks and open their own query. They use a child-event listener plus a Timer task
 * when AppState reports online, and a single-value listener when offline. startStatisticsTask runs
 * LoadStatisticsTask once all four flags are set, and its result fills dayEntries, the chart data
 * sets and a tooltip marker that reads dayEntries back by 1-based position.
 */
package app.dashboard;

import queries.TargetQuery;

import analytics.StatisticQueries;

import app.handlers.AppState;
import app.notification.FragmentHolder;
import diary.SnapshotListener;
import history.HistoryLoader;
import prefs.PreferenceReader;
import callbacks.ControllerHolder;
import callbacks.BucketCallback;
import callbacks.RangeCallback;
import target.TargetCallback;
import com.google.firebase.database.Query;
import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.analytics.BaseScreenTrackerFragment;
import units.UnitSystem;
import units.AmountFormatter;
import statistics.PageStatistic;
import export.ExportDocument;
import statistics.DayRecord;
import export.ExportFormatter;
import dates.DateLabels;
import grouping.DataGrouping;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.water.alarm.R;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.DurationFieldType;
import org.joda.time.Hours;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;
import org.joda.time.base.BaseSingleFieldPeriod;

/**
 * Implements DateRange through getStart and getEnd, which return the page range restored in
 * onCreateView.
 */
public class StatisticFragment extends BaseScreenTrackerFragment implements DateRange {

    /**
     * Readiness flags tested together in startStatisticsTask: loadStatistics sets Buckets,
     * loadSUntil sets DataEntries, loadTarget sets Friends and startStatisticsTask sets Target
     * itself; onPause clears all four.
     */
    public boolean BucketsDataReceived = false;
    public boolean DataEntriesDataReceived = false;
    public boolean FriendsDataReceived = false;
    public boolean TargetDataReceived = false;

    /**
     * onResume creates mSnapshot empty and loadSUntil creates sSnapshot empty; listener classes
     * fill them, they travel to the compute task as params 4 and 5, and a successful result sets
     * both back to null.
     */
    public HashMap<String, DataSnapshot> mSnapshot = null;
    public HashMap<String, DataSnapshot> sSnapshot = null;
    /**
     * loadStatistics resets this to null before its query; it reaches the compute task as param 3.
     */
    public DateTime sUntilTime = null;
    /**
     * loadTarget resets this to 0 before querying; it is boxed to Long as param 6 of the compute
     * task.
     */
    public long mTargetAmount = 0;

    /**
     * One Timer shared by every load step; each step cancels the previous one before scheduling
     * its own fallback task, so only the latest step's task stays pending.
     */
    public Timer timeout = null;

    /**
     * Each query field is paired with an online child-event listener and an offline single-value
     * listener; cancelTasks removes whichever of the two is non-null.
     */
    public Query mSnapshotLoader = null;
    public SnapshotListener listenerSnapshots = null;
    public ControllerHolder loadSnapshotsCallback = null;

    public Query iTargetLoader = null;
    public TargetCallback loadTargetCallback = null;
    public ProfileSyncCallback loadTargetResultSink = null;

    public Query mStatisticsLoader = null;
    public BucketCallback loadStatisticsCallback = null;
    public FriendsTimeSync loadStatisticsResultSink = null;

    public Query sUntilLoader = null;
    public FriendsSyncCallback loadSUntilResultSink = null;
    public RangeCallback loadSUntilCallback = null;

    /**
     * Read from BUNDLE_PAGE_POS_KEY and saved back, while the grouping code used by the switches
     * comes from mPeriodSelectionListener.getUseCount().
     */
    public Integer dataEntryGrouping = null;
    /**
     * Start and end of the page; chart position p stands for dataEntryBegin plus (p - 1) grouping
     * units, up to dataEntryEnd.
     */
    public DateTime dataEntryBegin = null;
    public DateTime dataEntryEnd = null;

    /**
     * True only between onResume and onPause; the load steps and the task result check it so that
     * callbacks arriving after pause change nothing.
     */
    public boolean isActiveFragment = false;

    public UnitSystem statisticUnitSystem = UnitSystem.DEFAULT;

    public com.github.mikephil.charting.charts.CombinedChart mChart;
    /**
     * Last computed result; getStatisticForPos indexes its dailyEntries or monthlyEntries, so the
     * chart loop and the marker depend on it being set first.
     */
    public ExportDocument dayEntries = null;
    public PlanSource mPeriodSelectionListener;
    /**
     * Cancelled in onPause only; cancelTasks does not touch it.
     */
    public LoadStatisticsTask asyncTask = null;

    /**
     * Formats the amount and target lines of the marker text.
     */
    public AmountFormatter amountFormatter;

    public View emptyView;
    public ViewGroup statisticContainer;

    // loads the target amount
    public static void loadTarget(StatisticFragment fragment) {
        // A call arriving after onPause returns here without querying anything.
        if (!fragment.isActiveFragment) {
            return;
        }
        // This step marks FriendsDataReceived, while TargetDataReceived is set only in
        // startStatisticsTask.
        fragment.FriendsDataReceived = true;
        // Removes the listeners of every query, including the one whose callback led here, before
        // iTargetLoader is replaced.
        fragment.cancelTasks();
        fragment.mTargetAmount = 0;
        // Queries the target for the page's begin day only, under the current user's preference
        // reference named trgt-i.
        fragment.iTargetLoader = TargetQuery.forDay(fragment.dataEntryBegin,
                PreferenceReader.reference(FirebaseAuth.getInstance().getCurrentUser(), "trgt-i"));
        // Online, a TargetCallback tagged 2 listens for child events and ReportTask fires after
        // 500 ms; offline, a single ProfileSyncCallback read is made with no timer.
        if (AppState.isOnline()) {
            fragment.loadTargetCallback = new TargetCallback(fragment, 2);

            if (fragment.timeout != null) {
                fragment.timeout.cancel();
            }

            // A new Timer is needed because a cancelled java.util.Timer cannot schedule further
            // tasks.
            fragment.timeout = new Timer();
            fragment.timeout.schedule(new ReportTask(fragment), 500);

            fragment.iTargetLoader.addChildEventListener(fragment.loadTargetCallback);
            return;
        }
        fragment.loadTargetResultSink = new ProfileSyncCallback(fragment);
        fragment.iTargetLoader.addListenerForSingleValueEvent(fragment.loadTargetResultSink);
    }

    public static void loadStatistics(StatisticFragment fragment) {
        if (!fragment.isActiveFragment) {
            return;
        }
        // Marks the bucket data as received before the query is even made, so the flag records
        // that this step ran.
        fragment.BucketsDataReceived = true;
        fragment.cancelTasks();
        // Cleared so a value from an earlier load cannot reach the compute task.
        fragment.sUntilTime = null;
        fragment.mStatisticsLoader = StatisticQueries.queryStatistics();
        // Same online/offline split as loadTarget: online uses BucketCallback with
        // OverviewLoadTask after 500 ms, offline a single FriendsTimeSync read.
        if (AppState.isOnline()) {
            fragment.loadStatisticsCallback = new BucketCallback(fragment);

            if (fragment.timeout != null) {
                fragment.timeout.cancel();
            }

            fragment.timeout = new Timer();
            fragment.timeout.schedule(new OverviewLoadTask(fragment), 500);

            fragment.mStatisticsLoader.addChildEventListener(fragment.loadStatisticsCallback);
            return;
        }
        fragment.loadStatisticsResultSink = new FriendsTimeSync(fragment);
        fragment.mStatisticsLoader.addListenerForSingleValueEvent(fragment.loadStatisticsResultSink);
    }

    // starts the statistics computation once every data source has been received
    public static void startStatisticsTask(StatisticFragment fragment) {
        if (fragment.isActiveFragment) {
            // Sets its own flag before the test, so the test passes only if loadStatistics,
            // loadSUntil and loadTarget have each run since the last pause or result.
            fragment.TargetDataReceived = true;
            // Also cancels the shared timer and detaches the previous step's listeners before
            // computing.
            fragment.cancelTasks();
            if (fragment.isActiveFragment && fragment.BucketsDataReceived && fragment.DataEntriesDataReceived
                    && fragment.FriendsDataReceived && fragment.TargetDataReceived) {
                // The task holds the fragment through a FragmentHolder tagged 8 and reaches it
                // again in onPostExecute.
                fragment.asyncTask = new LoadStatisticsTask(new FragmentHolder(fragment, 8));
                // The argument order must match the casts in doInBackground: begin, end, grouping,
                // sUntilTime, mSnapshot, sSnapshot, target as Long, then false.
                fragment.asyncTask.execute(fragment.dataEntryBegin, fragment.dataEntryEnd,
                        AppState.getInstance().getDataGrouping(), fragment.sUntilTime, fragment.mSnapshot,
                        fragment.sSnapshot, Long.valueOf(fragment.mTargetAmount), Boolean.FALSE);
            }
        }
    }

    public static void loadSUntil(StatisticFragment fragment) {
        if (!fragment.isActiveFragment) {
            return;
        }
        // Sets DataEntriesDataReceived, which onPostExecute does not clear afterwards, unlike the
        // other three flags.
        fragment.DataEntriesDataReceived = true;
        fragment.cancelTasks();
        // A fresh map for the range results, filled by RangeCallback or FriendsSyncCallback.
        fragment.sSnapshot = new HashMap<>();
        // Loads history between dataEntryBegin and dataEntryEnd; online uses RangeCallback tagged
        // 3 and FriendsLoadTask after 1000 ms, offline a single FriendsSyncCallback read.
        fragment.sUntilLoader = HistoryLoader.load(fragment.dataEntryBegin, fragment.dataEntryEnd);
        if (AppState.isOnline()) {
            fragment.loadSUntilCallback = new RangeCallback(fragment, 3);

            if (fragment.timeout != null) {
                fragment.timeout.cancel();
            }

            fragment.timeout = new Timer();
            fragment.timeout.schedule(new FriendsLoadTask(fragment), 1000);

            fragment.sUntilLoader.addChildEventListener(fragment.loadSUntilCallback);
            return;
        }
        fragment.loadSUntilResultSink = new FriendsSyncCallback(fragment);
        fragment.sUntilLoader.addListenerForSingleValueEvent(fragment.loadSUntilResultSink);
    }

    @Override
    public final DateTime getStart() {
        return dataEntryBegin;
    }

    @Override
    public final DateTime getEnd() {
        return dataEntryEnd;
    }

    @Override
    public final String getScreenName(){
        // Returns null until onCreateView has set the listener, or when the grouping code is not
        // one of the five handled.
        PlanSource parentActivity = mPeriodSelectionListener;
        if(parentActivity != null) {
            String strDataEntryType;
            // Codes 10 to 50 map to hourly, daily, weekly, monthly and yearly; for example code 30
            // passes "weekly" to DateLabels.capitalize and appends its result to
            // "StatisticFragment".
            switch (parentActivity.getUseCount()) {
                case 10:
                    strDataEntryType = "hourly";
                    break;
                case 20:
                    strDataEntryType = "daily";
                    break;
                case 30:
                    strDataEntryType = "weekly";
                    break;
                case 40:
                    strDataEntryType = "monthly";
                    break;
                case 50:
                    strDataEntryType = "yearly";
                    break;
                default:
                    strDataEntryType = null;
                    break;
            }
            if(!TextUtils.isEmpty(strDataEntryType)) {
                return "StatisticFragment" + DateLabels.capitalize(strDataEntryType);
            }
        }
        return null;
    }

    /**
     * Counts positions inclusively: a daily page whose end lies six whole days after its begin
     * gives daysBetween 6 and a count of 7, and Joda drops any partial unit.
     */
    public final int getDataPointCount() {
        int count;
        // Requires mPeriodSelectionListener, which is set in onCreateView; an unknown code throws.
        switch (mPeriodSelectionListener.getUseCount()) {
            case 10: {
                Hours diff = Hours.hoursBetween(dataEntryBegin, dataEntryEnd);
                count = diff.getHours() + 1;
            } break;
            case 20: {
                Days diff = Days.daysBetween(dataEntryBegin, dataEntryEnd);
                count = diff.getDays() + 1;
            } break;
            case 30: {
                Weeks diff = Weeks.weeksBetween(dataEntryBegin, dataEntryEnd);
                count = diff.getWeeks() + 1;
            } break;
            case 40: {
                Months diff = Months.monthsBetween(dataEntryBegin, dataEntryEnd);
                count = diff.getMonths() + 1;
            } break;
            case 50: {
                Years diff = Years.yearsBetween(dataEntryBegin, dataEntryEnd);
                count = diff.getYears() + 1;
            } break;
            default:
                throw new RuntimeException("wrong dataEntryGrouping");
        }

        return count;
    }

    /**
     * curPos is 1-based, so position 1 reads index 0; only codes 20 and 40 read an array from
     * dayEntries.
     */
    public final PageStatistic getStatisticForPos(int curPos) {
        PageStatistic statistic = null;

        switch (mPeriodSelectionListener.getUseCount()) {
            case 10:
                // no entries are kept for this grouping
                throw new NullPointerException();
            case 20:
                statistic = dayEntries.dailyEntries[curPos - 1];
                break;
            case 30:
                // no entries are kept for this grouping
                throw new NullPointerException();
            case 40:
                statistic = dayEntries.monthlyEntries[curPos - 1];
                break;
            case 50:
                // no entries are kept for this grouping
                throw new NullPointerException();
            default:
                throw new RuntimeException("wrong dataEntryGrouping");
        }
        return statistic;
    }

    /**
     * Detaches every listener of the four queries and stops the timer, but leaves the field
     * references set and the async task running.
     */
    public final void cancelTasks() {

        if(timeout != null) {
            timeout.cancel();
        }

        if(mSnapshotLoader != null) {

            if(listenerSnapshots != null) {
                mSnapshotLoader.removeEventListener(listenerSnapshots);
            }

            if(loadSnapshotsCallback != null) {
                mSnapshotLoader.removeEventListener(loadSnapshotsCallback);
            }
        }

        if(mStatisticsLoader != null) {

            if(loadStatisticsResultSink != null) {
                mStatisticsLoader.removeEventListener(loadStatisticsResultSink);
            }

            if(loadStatisticsCallback != null) {
                mStatisticsLoader.removeEventListener(loadStatisticsCallback);
            }
        }

        if(sUntilLoader != null) {
            if(loadSUntilResultSink != null) {
                sUntilLoader.removeEventListener(loadSUntilResultSink);
            }
            if(loadSUntilCallback != null) {
                sUntilLoader.removeEventListener(loadSUntilCallback);
            }
        }

        if(iTargetLoader != null) {
            if(loadTargetResultSink != null) {
                iTargetLoader.removeEventListener(loadTargetResultSink);
            }
            if(loadTargetCallback != null) {
                iTargetLoader.removeEventListener(loadTargetCallback);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, as the fragment API requires for the returned view.
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);

        // A saved state takes priority over the creation arguments, so a recreated page keeps the
        // range it was showing.
        Bundle curSavedInstance = savedInstanceState;
        if(curSavedInstance == null) {
            curSavedInstance = this.getArguments();
        }

        if(curSavedInstance != null) {
            // Bundle.getInt and getLong return 0 for an absent key, so a bundle lacking a key
            // gives position 0 or a range at epoch millisecond 0.
            dataEntryGrouping = curSavedInstance.getInt(BUNDLE_PAGE_POS_KEY);
            dataEntryBegin = new DateTime(curSavedInstance.getLong(BUNDLE_PAGE_FROM_KEY));
            dataEntryEnd = new DateTime(curSavedInstance.getLong(BUNDLE_PAGE_TO_KEY));
        }
        else {
            // A page with neither a saved state nor arguments cannot know its range.
            throw new IllegalArgumentException("must have pos from and date");
        }
        // The hosting activity must implement PlanSource, or this cast throws ClassCastException.
        mPeriodSelectionListener = (PlanSource) getActivity();
        statisticContainer = (ViewGroup) view.findViewById(R.id.statistic_container);
        emptyView = statisticContainer.findViewById(R.id.empty_view);
        mChart = statisticContainer.findViewById(R.id.statisticsCombinedChart);
        // The unit system is fixed when the view is created and decides both formatting and the US
        // scaling of plotted values.
        statisticUnitSystem = mPeriodSelectionListener.getSource();

        AmountFormatter formatter = new AmountFormatter(statisticUnitSystem);
        formatter.rounding = false;
        formatter.hidden = false;

        amountFormatter = new AmountFormatter(statisticUnitSystem);

        // The chart stays hidden until a computed result arrives.
        showEmptyState();

        return view;
    }

    public final void showEmptyState() {
        // Clearing the highlight first stops a leftover marker from showing when the chart next
        // becomes visible.
        mChart.highlightValue(null, false);
        emptyView.setVisibility(View.VISIBLE);
        mChart.setVisibility(View.GONE);
    }

    @Override
    public final void onPause() {
        // Cleared first so that any load step or task result arriving during or after teardown
        // returns early.
        isActiveFragment = false;

        // The argument true lets AsyncTask interrupt the background thread; onPostExecute then
        // sees isCancelled and skips its work.
        if(asyncTask != null) {
            asyncTask.cancel(true);
        }
        cancelTasks();

        // reset received-data flags
        BucketsDataReceived = false;
        DataEntriesDataReceived = false;
        FriendsDataReceived = false;
        TargetDataReceived = false;

        // The four flags are cleared so the next resume has to gather every source again before
        // computing.
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Set before any query starts, because every load step returns early while it is false.
        isActiveFragment = true;
        PlanSource parentActivity = mPeriodSelectionListener;

        // When the activity reports it is not enabled, the page only shows its empty state and
        // loads nothing.
        if(parentActivity.isEnabled()) {

            showEmptyState();

            // A fresh map for this load, filled by the snapshot listeners.
            mSnapshot = new HashMap<>();

            mSnapshotLoader = StatisticQueries.querySnapshots(dataEntryBegin, dataEntryEnd);

            // Online uses ControllerHolder for child events and SyncLoadTask after 1000 ms;
            // offline uses a SnapshotListener tagged 1 for a single read.
            if (AppState.isOnline()) {
                loadSnapshotsCallback = new ControllerHolder(this);

                if (timeout != null) {
                    timeout.cancel();
                }

                timeout = new Timer();
                timeout.schedule(new SyncLoadTask(this), 1000);

                mSnapshotLoader.addChildEventListener(loadSnapshotsCallback);
            } else {
                listenerSnapshots = new SnapshotListener(this, 1);
                mSnapshotLoader.addListenerForSingleValueEvent(listenerSnapshots);
            }

        }
        else {
            showEmptyState();
        }
    }

    /**
     * Keys shared by onCreateView and onSaveInstanceState; the range is stored as epoch
     * milliseconds.
     */
    public static final String BUNDLE_PAGE_POS_KEY = "stat.page.pos";
    public static final String BUNDLE_PAGE_FROM_KEY = "stat.page.from";
    public static final String BUNDLE_PAGE_TO_KEY = "stat.page.to";

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-null values are written; onCreateView would read an absent key as 0.
        if (dataEntryGrouping != null) {
            outState.putInt(BUNDLE_PAGE_POS_KEY, dataEntryGrouping);
        }

        if (dataEntryBegin != null) {
            outState.putLong(BUNDLE_PAGE_FROM_KEY, dataEntryBegin.getMillis());
        }

        if (dataEntryEnd != null) {
            outState.putLong(BUNDLE_PAGE_TO_KEY, dataEntryEnd.getMillis());
        }
    }


    /**
     * Builds the combined chart data from the given sets; uAmount and iActual may be null and are
     * then skipped, while amount, iAmount and mAmount must be present.
     */
    public final void setupChart(BarDataSet amount, LineDataSet iAmount, LineDataSet mAmount, LineDataSet uAmount, LineDataSet iActual) {

        CombinedData data = new CombinedData();

        // Bars are added only when the offset code is 20; otherwise the chart carries line data
        // alone.
        if (mPeriodSelectionListener.getOffset() == 20) {

            IBarDataSet barDataSet = amount;
            BarData barData = new BarData(barDataSet);
            data.mBarData = barData;

            data.notifyDataChanged();
        }

        // Each set's range is folded into the LineData with calcMinMax before the set is appended
        // to mDataSets.
        LineData lineDataset = new LineData();
        lineDataset.calcMinMax(iAmount);
        lineDataset.mDataSets.add(iAmount);

        if (uAmount != null) {
            lineDataset.calcMinMax(uAmount);
            lineDataset.mDataSets.add(uAmount);
        }

        if(iActual != null) {
            lineDataset.calcMinMax(iActual);
            lineDataset.mDataSets.add(iActual);
        }

        // The target line is appended last, after intake and any optional sets.
        lineDataset.calcMinMax(mAmount);
        lineDataset.mDataSets.add(mAmount);

        data.mLineData = lineDataset;
        // Recomputes the combined ranges from the bar and line parts before the chart receives
        // them.
        data.notifyDataChanged();

        // invalidate triggers a redraw with the new data.
        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * Tooltip shown when a point of the intake line is tapped; it reads the range, grouping and
     * dayEntries of the enclosing fragment.
     */
    public final class StatisticMarker extends MarkerView {
        public final TextView valueText;
        public final TextView dateText;

        public StatisticMarker (Context context) {
            // The app's build had the constant layout folded into the library's constructor.
            super(context, R.layout.statistic_marker);

            valueText = findViewById(R.id.markerValueText);
            dateText = findViewById(R.id.markerDateText);
        }

        @Override
        public final void refreshContent(Entry e, Highlight highlight) {
            // Chart x values are the 1-based positions added in onPostExecute.
            int position = (int) e.getX();
            // A position outside 1 to getDataPointCount clears the highlight and shows nothing.
            if(position < 1 || position > getDataPointCount()) {
                mChart.highlightValue(null, false);
                return;
            }
            // set date
            DateTime d = null;
            // The date is begin plus (position - 1) grouping units; for daily position 3 that is
            // dataEntryBegin plus 2 days, while for hourly, weekly, monthly and yearly the
            // chronology adds the units to the millis.
            switch (mPeriodSelectionListener.getUseCount()) {
                case 10:
                    d = new DateTime(dataEntryBegin);
                    if(position - 1 != 0) {
                        d = d.withMillis(d.getChronology().hours().add(d.getMillis(), position - 1));
                    }
                    break;
                case 20:
                    d = new DateTime(dataEntryBegin).plusDays(position - 1);
                    break;
                case 30:
                    d = new DateTime(dataEntryBegin);
                    if(position - 1 != 0) {
                        d = d.withMillis(d.getChronology().weeks().add(d.getMillis(), position - 1));
                    }
                    break;
                case 40:
                    d = new DateTime(dataEntryBegin);
                    if(position - 1 != 0) {
                        d = d.withMillis(d.getChronology().months().add(d.getMillis(), position - 1));
                    }
                    break;
                case 50:
                    d = new DateTime(dataEntryBegin);
                    if(position - 1 != 0) {
                        d = d.withMillis(d.getChronology().years().add(d.getMillis(), position - 1));
                    }
                    break;
                default:
                    throw new RuntimeException("wrong dataEntryGrouping");
            }

            PageStatistic statistic = getStatisticForPos(position);

            String strDate = "";
            // Only daily, monthly and yearly codes get a date text; other codes leave it empty.
            switch (mPeriodSelectionListener.getUseCount()) {
                case 20: {
                    strDate = DateUtils.formatDateTime(getContext(), d.getMillis(), DateUtils.FORMAT_SHOW_DATE);
                } break;
                case 40: {
                    // Monthly shows the full month name and year, yearly only the year, both in
                    // the default locale.
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
                    strDate = simpleDateformat.format(new Date(d.getMillis()));
                } break;
                case 50: {
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy", Locale.getDefault());
                    strDate = simpleDateformat.format(new Date(d.getMillis()));
                } break;
                default:
                    break;
            }

            dateText.setText(strDate);

            // Two lines: the formatted intake amount, then the target label with the formatted
            // target.
            String strContent = amountFormatter.format(statistic.amount) + "\n" + getString(R.string.target) + " " + amountFormatter.format(statistic.target);

            // set content
            valueText.setText(strContent);
            super.refreshContent(e, highlight);
        }

        @Override
        public final void draw(Canvas canvas, float posX, float posY) {
            // Keeps the marker inside the chart: with a chart 1000 px wide and a 200 px marker,
            // posX 950 exceeds 880 and starts at 750, posX 100 is below 160 and starts at 100, and
            // posX 500 is centred at 400.
            float startX;
            if (posX > mChart.getWidth() - getWidth()*0.6f) {
                startX = posX - getWidth();
            }
            else if (posX < getWidth()*0.8f) {
                startX = posX;
            } else {
                startX = posX - getWidth() / 2f;
            }

            // posY is not used; the marker is drawn from the top of the chart, and the saved state
            // is restored so the translation does not affect later drawing.
            int saveId = canvas.save();
            canvas.translate(startX, 0);
            draw(canvas);
            canvas.restoreToCount(saveId);
        }
    }

    /**
     * Runs ExportFormatter.compute off the UI thread and, on the UI thread, turns the result into
     * the fragment's chart.
     */
    public static final class LoadStatisticsTask extends AsyncTask<Object, Void, Object> {
        public final FragmentHolder listener;

        public LoadStatisticsTask(FragmentHolder listener) {
            this.listener = listener;
        }

        /**
         * Casts follow the argument order of startStatisticsTask; a different order fails here
         * with ClassCastException.
         */
        @Override
        public final Object doInBackground(Object[] params) {
            ExportDocument result = ExportFormatter.compute((DateTime)params[0], (DateTime)params[1],
                    (DataGrouping)params[2], (DateTime)params[3], (HashMap)params[4], (HashMap)params[5],
                    (Long)params[6], (Boolean)params[7], null);
            return result;
        }

        @Override
        public final void onPostExecute(Object res) {

            ExportDocument entries = (ExportDocument)res;

            // A cancelled task or a missing holder drops the result.
            if((listener != null) && !isCancelled()) {
                StatisticFragment parent = ((StatisticFragment) listener.fragment);
                if(parent.isActiveFragment) {
                    // Releases the gathered inputs and clears three flags, so the next computation
                    // needs fresh statistics, target and final steps.
                    parent.mSnapshot = null;
                    parent.sSnapshot = null;
                    parent.mTargetAmount = 0;

                    parent.BucketsDataReceived = false;
                    parent.FriendsDataReceived = false;
                    parent.TargetDataReceived = false;

                    if(parent.isActiveFragment) {
                        // Stored before the loop, because getStatisticForPos reads from
                        // dayEntries.
                        parent.dayEntries = entries;
                        // Passes the same result to the hosting activity.
                        parent.mPeriodSelectionListener.setListener(entries);
                        List<Entry> mValues = new ArrayList<>();
                        List<BarEntry> amounts = new ArrayList<>();
                        List<Entry> uValues = new ArrayList<>();
                        List<Integer> amountColors = new ArrayList<>();

                        List<Integer> iAmountColors = new ArrayList<>();
                        List<Integer> circleColors = new ArrayList<>();

                        int dataPoints = parent.getDataPointCount();
                        int pageNumCount;

                        DayRecord dayRecord = null;

                        // The page grouping picks a base label count: 6, 7, 5, 12 or 5 for codes
                        // 10 to 50.
                        switch (parent.mPeriodSelectionListener.getPageGrouping()) {
                            case 10:
                                pageNumCount = 6;
                                break;
                            case 20:
                                pageNumCount = 7;
                                break;
                            case 30:
                                pageNumCount = 5;
                                break;
                            case 40:
                                pageNumCount = 12;
                                break;
                            case 50:
                                pageNumCount = 5;
                                break;
                            default:
                                throw new RuntimeException("wrong pageInterval");
                        }

                        // One entry per position from 1 to dataPoints, with x equal to the
                        // position, matching the marker's lookup.
                        for (int i = 1; i <= dataPoints; i++) {

                            PageStatistic statistic = parent.getStatisticForPos(i);

                            // dayRecord is replaced only when the statistic is a DayRecord, so a
                            // later statistic of another type reuses the last one seen.
                            if(statistic instanceof DayRecord) {
                                dayRecord = (DayRecord) statistic;
                            }

                            // add target
                            long value = statistic.target;
                            // For the US unit system the stored value is divided by the constant
                            // before plotting; otherwise the raw value is plotted as a float.
                            float plotValue = parent.statisticUnitSystem == UnitSystem.US ? (float) (value / 2.9573529E7) : (float) value;
                            uValues.add(new Entry(i, plotValue));

                            // add amount intake
                            value = statistic.amount;
                            plotValue = parent.statisticUnitSystem == UnitSystem.US ? (float) (value / 2.9573529E7) : (float) value;
                            mValues.add(new Entry(i, plotValue));

                            // add amount bar
                            value = statistic.amount;
                            plotValue = parent.statisticUnitSystem == UnitSystem.US ? (float) (value / 2.9573529E7) : (float) value;
                            amounts.add(new BarEntry(i, plotValue));

                            // With offset 10 the bars are transparent and the intake line is
                            // coloured per point; otherwise bars are cyan and the line and circles
                            // are transparent.
                            if (parent.mPeriodSelectionListener.getOffset() == 10) {
                                amountColors.add(Color.TRANSPARENT);

                                // No record, a future day or a skipped day hides both line and
                                // circle.
                                if (dayRecord == null || dayRecord.future || dayRecord.skipped) {
                                    iAmountColors.add(Color.TRANSPARENT);
                                    circleColors.add(Color.TRANSPARENT);
                                } else {
                                    // A partial day shows only its circle; a complete day shows
                                    // line and circle.
                                    if (dayRecord.partial) {
                                        iAmountColors.add(Color.TRANSPARENT);
                                        circleColors.add(Color.CYAN);
                                    } else {
                                        iAmountColors.add(Color.CYAN);
                                        circleColors.add(Color.CYAN);
                                    }
                                }
                            } else {
                                amountColors.add(Color.CYAN);
                                iAmountColors.add(Color.TRANSPARENT);
                                circleColors.add(Color.TRANSPARENT);
                            }
                        }

                        parent.mChart.setBackgroundResource(R.drawable.chart_background);

                        parent.mChart.setDrawGridBackground(false);

                        parent.mChart.setNoDataText("");

                        parent.mChart.getDescription().mEnabled = false;

                        parent.mChart.getLegend().mEnabled = false;

                        parent.mChart.setDrawBorders(false);

                        parent.mChart.setClipValuesToContent(true);

                        // Drag, scale, pinch and double-tap zoom are all off, so the chart stays
                        // fixed and only taps act on it.
                        parent.mChart.setDragEnabled(false);
                        parent.mChart.setScaleEnabled(false);
                        parent.mChart.setPinchZoom(false);
                        parent.mChart.setDoubleTapToZoomEnabled(false);

                        parent.mChart.setDrawMarkers(true);
                        // create a custom MarkerView

                        parent.mChart.setMarker(parent.new StatisticMarker(parent.getContext()));

                        int labelCount;

                        XAxis xAxis = parent.mChart.getXAxis();
                        xAxis.mPosition = XAxis.XAxisPosition.BOTTOM;
                        Typeface boxTypeface = Typeface.DEFAULT;
                        xAxis.mTypeface = boxTypeface;
                        xAxis.mTextColor = 0xb3ffffff;
                        xAxis.mAxisLineColor = 0xff1e2228;
                        xAxis.mGridColor = 0xff1e2228;
                        xAxis.mDrawAxisLine = false;
                        xAxis.mDrawGridLines = false;
                        xAxis.mCenterAxisLabels = false;
                        // Pads both ends by 9% of the point count, at least 1: 31 points give
                        // 2.79, cut to 2.
                        xAxis.mSpaceMin = Math.max(1, (int)(dataPoints*.09f));
                        xAxis.mSpaceMax = Math.max(1, (int)(dataPoints*.09f));
                        // For example a base of 7 with padding 1 on each side gives 9 labels; the
                        // result is kept between 2 and 25.
                        labelCount = pageNumCount + (int)xAxis.mSpaceMin + (int)xAxis.mSpaceMax;

                        if(labelCount > 25) {
                            labelCount = 25;
                        }

                        if(labelCount < 2) {
                            labelCount = 2;
                        }

                        xAxis.mLabelCount = labelCount;
                        xAxis.mForceLabels = true;

                        // Labels are forced to exactly mLabelCount and formatted by
                        // ResolutionResponder.
                        xAxis.mAxisValueFormatter = new ResolutionResponder();

                        YAxis yAxisLeft = parent.mChart.getAxisLeft();
                        yAxisLeft.mPosition = YAxis.YAxisLabelPosition.OUTSIDE_CHART;
                        yAxisLeft.mCenterAxisLabels = true;
                        yAxisLeft.mTypeface = boxTypeface;
                        yAxisLeft.mTextColor = 0xb3ffffff;
                        yAxisLeft.mGranularityEnabled = true;
                        yAxisLeft.mDrawAxisLine = false;
                        yAxisLeft.mDrawGridLines = true;
                        yAxisLeft.mGridColor = 0xff1e2228;
                        yAxisLeft.mDrawZeroLine = false;
                        // Leaves 50% headroom above the highest value and 10% below, while the
                        // minimum is pinned at 0.
                        yAxisLeft.mSpacePercentTop = 50f;
                        yAxisLeft.mSpacePercentBottom = 10f;
                        yAxisLeft.mCustomAxisMin = true;
                        yAxisLeft.mAxisMinimum = 0;
                        // The range is recomputed because the minimum was just set by field,
                        // outside the setter.
                        yAxisLeft.mAxisRange = Math.abs(yAxisLeft.mAxisMaximum - yAxisLeft.mAxisMinimum);
                        yAxisLeft.mAxisValueFormatter = new LeftAxisFormatter();

                        // Only the left axis is shown; every data set depends on it.
                        YAxis yAxisRight = parent.mChart.getAxisRight();
                        yAxisRight.mEnabled = false;

                        // Bar set of intake amounts, with value labels hidden and highlighting off
                        // so taps land on the line.
                        BarDataSet amount = new BarDataSet(amounts, "Sum Intake");
                        amount.mStackSize = 1;
                        amount.mBarShadowColor = Color.rgb(215, 215, 215);
                        amount.mBarBorderColor = Color.BLACK;
                        amount.mHighLightAlpha = 120;
                        amount.mStackLabels = new String[]{"Stack"};
                        amount.mHighLightColor = Color.rgb(0, 0, 0);
                        for (int i = 0; i < amounts.size(); i++) {
                            BarEntry temp = amounts.get(i);
                            temp.getClass();
                        }

                        for (int i = 0; i < amounts.size(); i++) {
                            BarEntry temp = amounts.get(i);
                            temp.getClass();
                        }

                        // hide value
                        amount.mDrawValues = false;
                        // One colour per bar, built in the loop, so the list length equals the
                        // number of entries.
                        amount.mColors = amountColors;
                        amount.mAxisDependency = YAxis.AxisDependency.LEFT;
                        amount.mHighlightEnabled = false;

                        // Intake line, the only set with highlighting on, which makes it the
                        // source of tapped marker positions.
                        LineDataSet iAmount = new LineDataSet(mValues, "Sum Intake");
                        iAmount.mAxisDependency = YAxis.AxisDependency.LEFT;
                        iAmount.setLineWidth(2.5f);

                        iAmount.mDrawCircles = true;

                        // hide value
                        iAmount.mDrawValues = false;

                        iAmount.setCircleRadius(1.25f);

                        iAmount.mDrawCircleHole = false;

                        // Per-point line and circle colours from the loop, which hide future,
                        // skipped or partial days.
                        iAmount.mColors = iAmountColors;
                        iAmount.mCircleColors = circleColors;
                        iAmount.mMode = LineDataSet.Mode.LINEAR;

                        iAmount.mHighlightEnabled = true;
                        iAmount.mDrawHorizontalHighlightIndicator = false;
                        iAmount.mDrawVerticalHighlightIndicator = true;

                        iAmount.mHighLightColor = androidx.core.graphics.ColorUtils.setAlphaComponent(0xff00ffff, 191);

                        // Dotted vertical indicator at the tapped point; the horizontal one is
                        // off.
                        iAmount.mHighlightDashPathEffect = new DashPathEffect(new float[]{2f, 5f}, 0f);

                        // Target line built from the target values, drawn dashed without circles
                        // or highlight.
                        LineDataSet mAmount = new LineDataSet(uValues, "Target");
                        mAmount.mAxisDependency = YAxis.AxisDependency.LEFT;
                        mAmount.setLineWidth(2.5f);

                        mAmount.mDrawCircles = false;

                        // hide value
                        mAmount.mDrawValues = false;

                        mAmount.setColor(androidx.core.graphics.ColorUtils.setAlphaComponent(0xff00ffff, 153));

                        // Ensures the list exists before clearing it, leaving a single transparent
                        // circle colour.
                        if(mAmount.mCircleColors == null) {
                            mAmount.mCircleColors = new ArrayList<>();
                        }

                        mAmount.mCircleColors.clear();
                        mAmount.mCircleColors.add(Color.TRANSPARENT);
                        mAmount.mMode = LineDataSet.Mode.LINEAR;
                        mAmount.mDashPathEffect = new DashPathEffect(new float[]{15f, 15f}, 0f);

                        mAmount.mHighlightEnabled = false;

                        parent.mChart.setTouchEnabled(true);
                        parent.mChart.setDragDecelerationFrictionCoef(0.9f);

                        // enable highlighting operations on touch
                        parent.mChart.setHighlightPerTapEnabled(true);
                        // A tap selects a point, while dragging does not move the highlight.
                        parent.mChart.setHighlightPerDragEnabled(false);

                        // ActionBinder receives the point count and all three sets for handling
                        // selections.
                        parent.mChart.setOnChartValueSelectedListener(new ActionBinder(parent, dataPoints, amount, iAmount, mAmount));

                        // No optional line sets are passed, so setupChart skips uAmount and
                        // iActual.
                        parent.setupChart(amount, iAmount, mAmount, null, null);

                        // The chart replaces the empty view only after its data is set.
                        parent.emptyView.setVisibility(View.GONE);
                        parent.mChart.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
