package com.valrato.water.alarm.ui.statistic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.R;

import org.joda.time.DateTime;

import java.util.ArrayList;

import analytics.StatisticQueries;
import app.dashboard.PlanSource;
import app.dashboard.StatisticFragment;
import app.handlers.AppState;
import app.ui.BaseActivity;
import dates.DateFormats;
import export.ExportDocument;
import statistics.DayRecord;
import units.AmountFormatter;
import units.UnitSystem;

/**
 * The statistic screen: a pager of {@link StatisticFragment} pages, one per period (a week, a
 * month, a year...) from the one holding the first day with drinks to the current one, which is
 * shown first. Each page draws the intake against the target per entry (a day or a month) as bars
 * or a line. Groupings: 10 hour, 20 day, 30 week, 40 month, 50 five years (pages); entries are
 * days (20) or months (40). Chart types: 10 line, 20 bars. The result (always OK) tells with
 * {@link #RESULT_REFRESH_ALL} whether the premium state changed meanwhile.
 */
public class StatisticActivity extends BaseActivity implements PlanSource {

    public static final String EXTRA_PAGE_GROUPING = "statistic.page_grouping";
    public static final String EXTRA_ENTRY_GROUPING = "statistic.entry_grouping";
    public static final String EXTRA_CHART_TYPE = "statistic.chart_type";
    /** Result extra: the caller's screen shows state that changed (premium). */
    public static final String RESULT_REFRESH_ALL = "result.refresh.all";

    /**
     * Defaults when the intent lacks an extra: pageGrouping 20 is read by pageStartOf as week
     * pages, entries are days, and the chart uses bars.
     */
    public int pageGrouping = 20;
    public int entryGrouping = 20;
    public int chartType = 20;
    public UnitSystem unitSystem = UnitSystem.DEFAULT;
    /**
     * Compared in finish to tell the caller whether the premium state changed.
     */
    public boolean premiumAtStart;
    /** Start of each page, oldest first. */
    public final ArrayList<DateTime> pageStarts = new ArrayList<>();
    public ViewPager pager;
    public TextView pageTitle;
    public TextView pageSummary;
    /**
     * Set once. Non-null means the first day was already asked for.
     */
    public Query firstDayQuery;
    public ValueEventListener firstDayListener;
    /** The statistics of the page shown, once computed. */
    public ExportDocument currentDocument;

    public StatisticActivity() {
        super("StatisticActivity");
    }

    /**
     * Opens the screen: pages of pageGrouping, entries of entryGrouping (20 day, 40 month), drawn
     * as chartType (10 line, 20 bars). The dashboard opens it with request code 1050.
     */
    public static Intent createIntent(Context context, int pageGrouping, int entryGrouping, int chartType) {
        Intent intent = new Intent(context, StatisticActivity.class);
        intent.putExtra(EXTRA_PAGE_GROUPING, pageGrouping);
        intent.putExtra(EXTRA_ENTRY_GROUPING, entryGrouping);
        intent.putExtra(EXTRA_CHART_TYPE, chartType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        Toolbar toolbar = findViewById(R.id.statistic_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.label_stat_dashboard_title);
        }
        Intent intent = getIntent();
        pageGrouping = intent.getIntExtra(EXTRA_PAGE_GROUPING, pageGrouping);
        entryGrouping = intent.getIntExtra(EXTRA_ENTRY_GROUPING, entryGrouping);
        chartType = intent.getIntExtra(EXTRA_CHART_TYPE, chartType);
        // Read once here; finish compares the state at closing with it.
        premiumAtStart = AppState.isPremium();
        pager = findViewById(R.id.statistic_pager);
        pageTitle = findViewById(R.id.statistic_page_title);
        pageSummary = findViewById(R.id.statistic_page_summary);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageTitle(position);
            }
        });
        initDataLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDataState();
    }

    /** The session is loaded: reads the first day with drinks, then builds the pages. */
    @Override
    public void onDataLoaded() {
        unitSystem = AppState.getInstance().getUnitSystem();
        // A repeated load refreshes the unit system but does not read the first day again.
        if (firstDayQuery != null) {
            return;
        }
        firstDayQuery = StatisticQueries.firstDayQuery();
        firstDayListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                DateTime firstDay = null;
                // Only the first child's key is read, as the day. With no child firstDay stays
                // null and only the current page is shown.
                for (DataSnapshot child : snapshot.getChildren()) {
                    firstDay = DateFormats.parse(child.getKey());
                    break;
                }
                showPages(firstDay);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read shows only the current period.
                showPages(null);
            }
        };
        firstDayQuery.addListenerForSingleValueEvent(firstDayListener);
    }

    @Override
    public void onDataLoadFailed() {
        finish();
    }

    @Override
    public void onDestroy() {
        // Removing the listener keeps a pending read from answering into a destroyed activity.
        if (firstDayQuery != null && firstDayListener != null) {
            firstDayQuery.removeEventListener(firstDayListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // finish sets the result on every way out, Up and Back alike.
        Intent result = new Intent();
        result.putExtra(RESULT_REFRESH_ALL, AppState.isPremium() != premiumAtStart);
        setResult(RESULT_OK, result);
        super.finish();
    }

    /** One page per period from the first day's (today's without one) to today's, shown last. */
    public void showPages(DateTime firstDay) {
        // The read answers asynchronously, possibly after the screen closed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        DateTime current = pageStartOf(new DateTime());
        // A first day after the current period gives only the current page. For example, with week
        // pages and a first day in the week two weeks before this one, there are three pages and
        // the pager opens on the third.
        DateTime first = firstDay == null || firstDay.isAfter(current) ? current : pageStartOf(firstDay);
        pageStarts.clear();
        // There is at least one page, since first is never after current.
        for (DateTime start = first; !start.isAfter(current); start = nextPageStart(start)) {
            pageStarts.add(start);
        }
        pager.setAdapter(new PageAdapter());
        // The newest period opens first.
        pager.setCurrentItem(pageStarts.size() - 1, false);
        showPageTitle(pageStarts.size() - 1);
    }

    /** Start of the page holding a time. */
    public DateTime pageStartOf(DateTime time) {
        DateTime day = time.withTimeAtStartOfDay();
        // pageGrouping 10 pages a day, 20 a week, 30 a month, 40 a year and 50 five years.
        switch (pageGrouping) {
            case 10:
                return day;
            case 20:
                // In Joda day 1 of the week is Monday, so week pages run Monday to Sunday.
                return day.withDayOfWeek(1);
            case 30:
                return day.withDayOfMonth(1);
            case 40:
                return day.withDayOfYear(1);
            case 50:
                // Five-year pages start at a year divisible by 5; a year ending in 7 falls in the
                // page from the year ending in 5.
                return day.withDayOfYear(1).withYear(day.getYear() - day.getYear() % 5);
            default:
                // Any other grouping passed in the intent throws here, from showPages.
                throw new IllegalStateException("wrong pageGrouping " + pageGrouping);
        }
    }

    /** Start of the page after the one starting at start. */
    public DateTime nextPageStart(DateTime start) {
        switch (pageGrouping) {
            case 10:
                return start.plusDays(1);
            case 20:
                return start.plusWeeks(1);
            case 30:
                return start.plusMonths(1);
            case 40:
                return start.plusYears(1);
            case 50:
                return start.plusYears(5);
            default:
                throw new IllegalStateException("wrong pageGrouping " + pageGrouping);
        }
    }

    /** Last day of the page starting at start. */
    public DateTime pageEnd(DateTime start) {
        // The start (00:00) of the page's last day, not its end; a week page from Monday ends on
        // Sunday 00:00.
        return nextPageStart(start).minusDays(1);
    }

    private void showPageTitle(int position) {
        if (position < 0 || position >= pageStarts.size()) {
            return;
        }
        DateTime start = pageStarts.get(position);
        // formatDateRange treats the end as exclusive. One millisecond past the last day's start
        // makes the label include that day.
        pageTitle.setText(DateUtils.formatDateRange(this, start.getMillis(), pageEnd(start).getMillis() + 1,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        // The summary stays empty until setListener brings the page's statistics.
        pageSummary.setText(null);
    }

    @Override
    public int getUseCount() {
        // Answers with the entry grouping; getOffset answers with the chart type.
        return entryGrouping;
    }

    @Override
    public int getPageGrouping() {
        return pageGrouping;
    }

    /** The number of pages. */
    @Override
    public int getLimit() {
        return pageStarts.size();
    }

    @Override
    public int getOffset() {
        return chartType;
    }

    @Override
    public UnitSystem getSource() {
        return unitSystem;
    }

    /** The user's data can be read. */
    @Override
    public boolean isEnabled() {
        return AppState.isReady();
    }

    /** The shown page's statistics: its average intake of the counted days is shown. */
    @Override
    public void setListener(ExportDocument document) {
        currentDocument = document;
        long sum = 0L;
        int counted = 0;
        for (DayRecord day : document.dailyEntries) {
            // Only counted days enter the average; the sum is a long.
            if (day.counted) {
                sum += day.amount;
                counted++;
            }
        }
        // With no counted day there is no summary, which also avoids dividing by zero. The
        // division truncates: 1500, 2000 and 1750 average to 1750, while 1000 and 1001 give 1000.
        pageSummary.setText(counted == 0 ? null
                : getString(R.string.statistic_page_average, new AmountFormatter(unitSystem).format(sum / counted)));
    }

    /** The pages; only the page shown is resumed, so only it loads. */
    private final class PageAdapter extends FragmentStatePagerAdapter {

        PageAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return pageStarts.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            DateTime start = pageStarts.get(position);
            Bundle args = new Bundle();
            // The page's bounds in milliseconds. The end is the start of its last day, as pageEnd
            // gives it.
            args.putInt(StatisticFragment.BUNDLE_PAGE_POS_KEY, position);
            args.putLong(StatisticFragment.BUNDLE_PAGE_FROM_KEY, start.getMillis());
            args.putLong(StatisticFragment.BUNDLE_PAGE_TO_KEY, pageEnd(start).getMillis());
            StatisticFragment fragment = new StatisticFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
