/*
 * Hosts a ViewPager2 of 2000 day pages, where the shown code treats the last index, 1999, as
 * today, and keeps the host activity's title, back button and callbacks in step with it.
 * onCreateView restores the day position and inner page from saved state or arguments. onResume
 * registers the callbacks and replays onPageSelected for the current page, and onPause removes all
 * of it again. Selecting today's page starts a SyncManager and may start a WeatherSync, while
 * selecting any other page cancels both. dayInfo holds the day last loaded by onUserChanged, and a
 * main-thread Handler reposts DayRefreshRunnable until that day ends, after which swiping is
 * locked.
 */
package diary;

import bratevel.PartnerRegistry;
import bratevel.SyncManager;

import analytics.Analytics;

import app.handlers.AppSession;
import app.handlers.AppState;
import app.handlers.CallbackHandler;
import app.notification.ReminderHelper;
import app.ui.DiaryFragmentBase;
import app.ui.MainView;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;

import org.joda.time.DateTime;

import achievements.AchievementState;
import achievements.WeightQueries;
import grouping.DataGrouping;
import dates.DateLabels;
import dates.DatePickers;
import weather.WeatherSync;
import callbacks.WeatherCallback;
import com.google.firebase.database.DataSnapshot;
import menus.MenuTinter;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;

public class DiaryFragment2 extends DiaryFragmentBase
        implements DiaryMenuHost {

    public static final String TAG = Analytics.tagFor(DiaryFragment2.class.getSimpleName());

    /**
     * Set in onCreateView and null before that, so every method that touches it checks it first.
     */
    public ViewPager2 pager;
    
    
    @Override
    public final boolean isMenuEnabled() {
        // True only while a sync task exists and reports itself running. onPageSelected uses this
        // to avoid starting a second sync.
        return syncTask != null && syncTask.running;
    }

    /**
     * Set from the "diary.open.auto.weather" argument in onCreateView, and false when there are no
     * arguments. getMenuChecked returns it once and then resets it to null.
     */
    public Boolean openAutoWeather = null;
    /**
     * Inner page to restore, set in onCreateView and handed out once by getMenuItemCount.
     */
    public Integer pendingPage = null;

    
    @Override
    public final void setMenuChecked(boolean isHidingItems) {
        if (pager != null) {
            // Passing true disables swiping and passing false enables it. Without a pager the call
            // does nothing.
            pager.setUserInputEnabled(!isHidingItems);
        }
    }

    @Override
    public final Boolean getMenuChecked() {
        // One-shot read: a second call returns null until onCreateView sets the flag again.
        Boolean result = openAutoWeather;
        openAutoWeather = null;
        return result;
    }

    /**
     * The day loaded by onUserChanged. scheduleRefresh reads its dayEnd, and both
     * DayRefreshRunnable and onUserChanged test whether its interval still contains now.
     */
    public AchievementState dayInfo;
    /**
     * True between onResume and onPause. The sync, weather and data callbacks check it before they
     * touch the current page.
     */
    public boolean resumed = false;
    /**
     * Set by onUserChanged when it loads the day and cleared in onPause. It is the value
     * isSortReversed returns.
     */
    public boolean dayLoaded = false;
    
    /**
     * Assigned in onPrepareOptionsMenu, so it is null until the menu has been prepared.
     */
    public MenuItem toggleItem;

    @Override
    public final MenuItem getMenuItem() {
        return toggleItem;
    }

    @Override
    public final Integer getMenuItemCount() {
        Integer result = pendingPage;
        // When auto weather was requested, 0 replaces the pending page. Example: pendingPage 2 and
        // openAutoWeather true give 0. Either way pendingPage is cleared, while openAutoWeather is
        // left as it is.
        if (openAutoWeather != null && openAutoWeather) {
            result = 0;
        }
        pendingPage = null;
        return result;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary_2, container, false);

        // -1 marks a value that is not found yet, so saved state takes precedence and arguments
        // only fill what is still missing. Because getInt falls back to 1999 and 1, any bundle
        // that is present makes both values set, and in that case arguments are never read.
        int pendingDayPos = -1;
        int pendingPagePos = -1;
        if (savedInstanceState != null) {
            pendingDayPos = savedInstanceState.getInt("diary.diaryday.pos", 1999);
            pendingPagePos = savedInstanceState.getInt("diary.vertical.page.pos", 1);
        }

        Bundle args = getArguments();
        if (args != null) {
            if (pendingDayPos == -1) {
                pendingDayPos = args.getInt("diary.diaryday.pos", 1999);
            }
            if (pendingPagePos == -1) {
                pendingPagePos = args.getInt("diary.vertical.page.pos", 1);
            }
        }

        // With neither saved state nor arguments, the pager opens on page 1999 and the inner page
        // is 1.
        final int initialPosition =
                (pendingDayPos != -1) ? pendingDayPos : 1999;
        
        pendingPage =
                (pendingPagePos != -1) ? pendingPagePos : 1;
        
        openAutoWeather =
                (args != null) && args.getBoolean("diary.open.auto.weather", false);

        pager = view.findViewById(R.id.diary_pager);
        pager.setOffscreenPageLimit(com.zipoapps.premiumhelper.d_2.b() ? 1 : 10);
        pager.setAdapter(new DiaryPagerAdapter(this));
        // The adapter is set first, so the 2000 pages exist when the position is applied. The jump
        // is not animated.
        pager.setCurrentItem(initialPosition, false);

        // Swiping starts disabled. It is turned off again whenever the known day is no longer
        // today.
        setMenuChecked(true);

        MainView host = getHostActivity();
        if (host != null) {
            host.showDiaryTabs();
        }
        
        setHasOptionsMenu(true);
        
        return view;
    }
    
    public final MainView getHostActivity() {
        FragmentActivity activity = getActivity();
        // Null when the fragment is detached or its activity is not a MainView. Every caller
        // checks for this.
        return (activity instanceof MainView) ? (MainView) activity : null;
    }

    /**
     * Kept so that onPause can dismiss a dialog that is still showing.
     */
    public DatePickerDialog datePickerDialog = null;

    /**
     * Handed to the host in onResume. A click opens a date picker on the current page's day and
     * passes this listener on, so DatePickerListener can reach owner.goToPage.
     */
    public final class DateClickListener implements View.OnClickListener {

        final DiaryFragment2 owner = DiaryFragment2.this;

        @Override
        public final void onClick(View v) {
            // Nothing is opened before AppState is initialized, because the user id would not be
            // available.
            if (!AppState.isInitialized() || pager == null) {
                return;
            }
            int pos = pager.getCurrentItem();
            AchievementState date = WeightQueries.forPosition(AppState.getState().user.getUserId(), pos);
            // Month minus one because DatePicker counts months from 0, which DatePickerListener
            // reverses.
            datePickerDialog = DatePickers.create(getActivity(), date.day.getYear(),
                    date.day.getMonthOfYear() - 1, date.day.getDayOfMonth(), new DatePickerListener(this));
            datePickerDialog.show();
        }

    }

    /** The day of the page shown now; the pager must exist. */
    public final DateTime getSelectedDate() {
        return WeightQueries.forPosition(AppState.getState().user.getUserId(), pager.getCurrentItem()).day;
    }

    /**
     * Created lazily on the main looper by scheduleRefresh and set back to null in onPause, so a
     * refresh is never posted to a handler left over from before the pause.
     */
    public Handler handler = null;

    public final void scheduleRefresh() {

        // Removing the earlier post keeps at most one refreshRunnable pending, whoever calls this.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        } else {
            handler.removeCallbacks(refreshRunnable);
        }

        final long POLL_DELAY = 60000;

        long delay = POLL_DELAY;

        // Unless AppState is ready and the reminder grouping is valid, the plain 60 s poll is
        // used.
        if (AppState.isReady()) {
            AppSession session = AppState.getSession();
            DataGrouping reminders;
            // created and loaded on first use
            if (session.reminders == null && !(session.reminders = new DataGrouping()).load(session)) {
                reminders = null;
            } else {
                reminders = session.reminders;
            }
            if (reminders != null && reminders.valid) {
                reminders.reset();
                // When nextNotification equals this fixed value, the next-notification time is not
                // used and the delay stays at 60 s.
                if (reminders.nextNotification != -5364666000000L) {
                    reminders.reset();
                    final long ONE_SECOND = 1000;
                    final long MIN_DELAY = 3 * ONE_SECOND;
                    // Waits until just after whichever comes first: the next notification, the end
                    // of dayInfo's day, or the one-minute poll. This reads dayInfo.dayEnd, so
                    // dayInfo must already be set, as onUserChanged does before calling. Example: a
                    // notification due in 10 s with the day ending in 2 h gives 11 s.
                    long origDelay = Math.min(POLL_DELAY,
                            Math.min(((reminders.nextNotification
                                    - System.currentTimeMillis() + ONE_SECOND)),
                                    ((dayInfo.dayEnd.getMillis() - System.currentTimeMillis()
                                            + ONE_SECOND))));
                    // A notification or day end already in the past would give zero or a negative
                    // delay, so the delay never drops below 3 s. Example: a notification due 5 s
                    // ago gives -4 s, which becomes 3 s.
                    delay = Math.max(origDelay, MIN_DELAY);
                }
            }
        }

        handler.postDelayed(refreshRunnable, delay);
    }

    /**
     * The same instance is posted and removed each time, so removeCallbacks in scheduleRefresh and
     * onPause matches the post that is pending.
     */
    public final DayRefreshRunnable refreshRunnable = new DayRefreshRunnable();

    /**
     * While resumed, this either locks paging once dayInfo is no longer today or reposts itself. The loop
     * ends once the fragment pauses or the locking branch is taken.
     */
    final class DayRefreshRunnable implements Runnable {
        @Override
        public final void run() {
            if (resumed && pager != null) {
                final int pos = pager.getCurrentItem();
                final boolean isLastPage = (pos == 1999);
                if (dayInfo != null && !dayInfo.interval.containsNow()) {
                    setMenuChecked(true);
                    MainView host = getHostActivity();
                    if (host != null) {
                        // Back is enabled only when the pager is away from the last page.
                        host.setBackEnabled(pager != null && pager.getCurrentItem() != 1999);
                    }
                } else {
                    // While today is still current and the last page is shown, that page's loading
                    // indicator is hidden on each tick.
                    if (isLastPage) {
                        DrinkLogView host = getFragmentHost();
                        if (host != null) {
                            host.hideLoading();
                        }
                    }
                    // Reposts through scheduleRefresh, which works out a new delay each time.
                    scheduleRefresh();
                }
            }
        }
    }

    /**
     * Undoes everything onResume and onUserChanged set up. Nulling the handler makes the next
     * scheduleRefresh create a fresh one.
     */
    @Override
    public final void onPause() {

        resumed = false;

        dayLoaded = false;

        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler = null;
        }

        if (syncTask != null) {
            // Cancelling and clearing the task means the next selection of today's page builds a
            // new SyncManager.
            syncTask.cancel();
            syncTask = null;
        }

        if (weatherTask != null) {
            weatherTask.cancel();
            weatherTask = null;
        }

        MainView host = getHostActivity();
        if (host != null) {
            host.setResumeCallback(null);
            host.setDateClickListener(null);
        }

        if (pager != null) {
            // Paired with the registration in onResume, so repeated resume and pause cycles never
            // add the callback twice.
            pager.unregisterOnPageChangeCallback(pageChangeCallback);
        }

        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            // A date set after the pause would only reach goToPage, which ignores it while paused.
            datePickerDialog.dismiss();
        }

        super.onPause();
    }

    @Override
    public final void onResume() {

        super.onResume();

        // resumed is set before the early returns below, so a resume that returns early still
        // counts as resumed but registers no callbacks.
        resumed = true;

        setMenuChecked(true);

        // While the state is restored, no callbacks are registered and no page selection is
        // replayed.
        if (AppState.getState().isRestored) {
            return;
        }

        MainView host = getHostActivity();
        // Nothing is registered unless the host is showing the diary tab. A host that is not a
        // MainView skips both this check and the registration.
        if (host != null && !host.isOnDiaryTab()) {
            return;
        }

        if (host != null) {
            host.setResumeCallback(resumeCallback);
            host.setDateClickListener(dateClickListener);
        }

        if (pager != null) {
            pager.registerOnPageChangeCallback(pageChangeCallback);
            // The pager told of the day it opens on before the callback was there.
            pageChangeCallback.onPageSelected(pager.getCurrentItem());
        }
        
        AppState.register("DiaryFragment", this);
    }

    @Override
    public final boolean isSortReversed() {
        // Reports whether onUserChanged has loaded the day since the last resume.
        return dayLoaded;
    }

    /**
     * Updates the title for the newly selected day. For today it starts sync and may
     * start auto weather; otherwise it cancels both tasks.
     */
    final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
        @Override
        public final void onPageSelected(int position) {
            // The page position is mapped to its day through WeightQueries, in the same way the
            // adapter builds its pages.
            AchievementState date = WeightQueries.forPosition(AppState.getState().user.getUserId(), position);
            MainView host = getHostActivity();
            if (host != null) {
                host.setTitle(DateLabels.format(getContext(), date)
                        .toUpperCase());
            }
            if (date.interval.containsNow()) {
                if (isMenuEnabled()) {
                    Log.w(TAG, "tried to restart actual sync");
                } else if (!AppState.isInitialized()) {
                    Log.w("TAG", "start sync - dataholder not initialized");
                } else {

                    // A task that is still kept is reused. SyncCallback clears the field when the
                    // sync completes.
                    if (syncTask == null) {
                        syncTask = new SyncManager();
                    }

                    // The visible page is reloaded before the sync starts.
                    if (resumed && pager != null) {
                        DrinkLogView diaryDayFragment = getFragmentHost();
                        if (diaryDayFragment != null) {
                            diaryDayFragment.reload();
                        }
                    }

                    syncTask.start(getActivity(),
                            PartnerRegistry.getPartners(getActivity()),
                            System.currentTimeMillis(),
                            null,
                            syncCallback);

                }
                // Weather is checked whether or not sync was started above.
                if (AppState.getSession().hasWeather()) {
                    if (weatherTask != null && weatherTask.running) {
                        // This return ends onPageSelected and leaves a running weather fetch
                        // alone.
                        return;
                    }
                    WeatherData weather = AppState.getSession().latestWeather;
                    if (weather != null && weather.getDay() != null
                            && weather.getTemperature() != null && weather.hasLocation() &&
                            WeatherData.getIsAutoSafely(weather)) {
                        // Auto weather is fetched only when the stored weather day is not
                        // today. Otherwise a weather entry that was not yet shown may be
                        // removed from a metric-unit page.
                        DateTime weatherDay = new DateTime(weather.getDay());
                        if (!WeightQueries.forDate
                                (AppState.getSession().getUserId(), weatherDay).interval.containsNow()) {
                            // A weather update is scheduled before the fetch below.
                            ReminderHelper.scheduleWeatherUpdate
                                    (getActivity(), AppState.getSession().getUserId());

                            if (weatherTask != null && weatherTask.running) {
                                return;
                            }

                            if (AppState.isInitialized()) {
                                if (weatherTask == null) {
                                    weatherTask = new WeatherSync();
                                }

                                if (resumed && pager != null) {
                                    getFragmentHost();
                                }

                                weatherTask.start(getActivity(), null,
                                        new WeatherCallback(DiaryFragment2.this, 3));
                            }
                        } else if (!WeatherData.getNewAutoWeatherShownToUserSafely(weather)
                                && resumed && pager != null && AppState.isInitialized()) {
                            DrinkLogView diaryDayFragment = getFragmentHost();
                            if (diaryDayFragment != null && diaryDayFragment.isUnitMetric()) {
                                diaryDayFragment.deleteEntry(weather);
                            }
                        }
                    }
                }

            } else {
                // Leaving today cancels and drops both tasks, so coming back to today creates new
                // ones.
                if (syncTask != null) {
                    syncTask.cancel();
                    syncTask = null;
                }
                if (weatherTask != null) {
                    weatherTask.cancel();
                    weatherTask = null;
                }
            }
        }
    }

    /**
     * Null when no sync is kept. It is set in onPageSelected and cleared by onPause, by leaving
     * today's page, and by SyncCallback.
     */
    public SyncManager syncTask = null;

    final class SyncCallback implements SyncManager.SyncCallback {
        SyncCallback() {
        }

        @Override
        public final void onSyncComplete(Object context, ArrayList diffs, ArrayList weights) {
            // Cleared first so isMenuEnabled turns false and a later selection of today starts a
            // fresh sync.
            syncTask = null;
            if (resumed && pager != null) {
                DrinkLogView fragment = getFragmentHost();
                if (fragment != null) {
                    // The weights reach the current page only while resumed. Otherwise the result
                    // is dropped.
                    fragment.onBrateVelCompleted(weights);
                }
            }
        }
    }

    /**
     * One instance is passed to every sync start.
     */
    public final SyncCallback syncCallback = new SyncCallback();

    public WeatherSync weatherTask = null;

    public final PageChangeCallback pageChangeCallback = new PageChangeCallback();

    /**
     * Moves the pager only while resumed, and only when the target differs from the current page.
     * Neighbouring pages scroll smoothly and farther pages jump. Example: 1998 to 1999 animates,
     * while 1999 to 1990 jumps.
     */
    public final void goToPage(int position) {
        if (!resumed || pager == null) {
            return;
        }
        final int currentItem = pager.getCurrentItem();
        if (currentItem != position) {
            pager.setCurrentItem(position, Math.abs(currentItem - position) <= 1);
        }
    }

    /**
     * Refreshes the day (the day's data is ready, or another user signed in): today's page is
     * loaded again when the known day has finished.
     */
    @Override
    public final void onUserChanged() {

        if (!resumed || !AppState.isReady()) {
            return;
        }

        // Reloads only when there is no day yet or the known day is still today. Otherwise it behaves
        // like the refresh runnable's locking branch.
        if (dayInfo == null || dayInfo.interval.containsNow()) {

            dayLoaded = true;

            // dayInfo is replaced with today before scheduleRefresh, which reads dayEnd from it.
            dayInfo = WeightQueries.forToday(AppState.getState().user.getUserId(), new DateTime());

            MainView host = getHostActivity();
            if (host != null) {
                Context ctx = getContext();
                // The title follows the page being shown, which need not be today.
                AchievementState date = WeightQueries.forPosition
                        (AppState.getState().user.getUserId(), pager.getCurrentItem());
                String title = DateLabels.format(ctx, date)
                        .toUpperCase();
                host.setTitle(title);
            }

            DrinkLogView fragment = getFragmentHost();
            if (fragment != null) {
                fragment.prepareView();
            }

            // Starts or restarts the refresh loop that watches for the end of dayInfo's day.
            scheduleRefresh();

        } else {

            // The known day has ended: swiping is locked and back is enabled away from the last
            // page, as in the locking branch of DayRefreshRunnable.
            setMenuChecked(true);

            MainView host = getHostActivity();
            if (host != null) {
                host.setBackEnabled(pager != null && pager.getCurrentItem() != 1999);
            }
        }

    }

    @Override
    public final void onReady() {
        // Ready and user changes are handled the same way.
        onUserChanged();
    }

    /**
     * Handed to the host in onResume and removed in onPause.
     */
    public final CallbackHandler resumeCallback = new CallbackHandler(this, 4);

    @Override
    public final void onDataChanged(DataSnapshot snapshot) {
        // The snapshot goes only to the current day page, and only while resumed with AppState
        // ready. Otherwise it is dropped.
        if (resumed && pager != null && AppState.isReady()) {
            DrinkLogView fragment = getFragmentHost();
            if (fragment != null) {
                fragment.setCallback(snapshot);
            }
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu is inflated while the fragment is detached from an activity.
        if (getActivity() == null) {
            return;
        }
        inflater.inflate(R.menu.fragment_diary_manu, menu);
    }

    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        if (menu != null)
            MenuTinter.tint(menu, Color.WHITE, 179);

        try {

            // The toggle icon follows DiaryDayFragment.lastSelectedPage: 0 shows the open icon, 1
            // the smile icon, and any other value the speedometer.
            final int diaryPageId = DiaryDayFragment.lastSelectedPage;
            toggleItem = menu.findItem(R.id.toggle);

            if (getActivity() == null) {
                return;
            }

            if (diaryPageId == 0) {

                toggleItem.setIcon(getActivity().getDrawable(R.drawable.ic_diary_open));

            } else if (diaryPageId == 1) {

                toggleItem.setIcon(getActivity().getDrawable(R.drawable.ic_diary_smile_happy));

            } else {

                toggleItem.setIcon(getActivity().getDrawable(R.drawable.ic_diary_speedometer));

            }

        } catch (Exception ex) {

            // Any exception here, such as a menu that has no toggle item, is only printed, and the
            // menu keeps what was set before it.
            ex.printStackTrace();

        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both items are consumed and return true even when no page is found or its tutorial check
        // is false.
        if (id == R.id.toggle) {
            DrinkLogView fragment = getFragmentHost();
            if (fragment != null && fragment.isTutorialShown()) {
                fragment.showLoading();
            }
            return true;
        } else if (id == R.id.btn_sync) {
            DrinkLogView fragment = getFragmentHost();
            if (fragment != null && fragment.isTutorialShown()) {
                // Sync: the day is read again from the database, from scratch.
                fragment.prepareView();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final DrinkLogView getFragmentHost() {
        // Returns the current day page fragment, or null when there is no pager, no context, or
        // the page has not been created yet or is not a DrinkLogView.
        if (pager == null) {
            return null;
        }
        int position = pager.getCurrentItem();
        // Without a context the fragment is detached, and the child fragment lookup is skipped.
        if (pager == null || getContext() == null) {
            return null;
        }
        // ViewPager2 tags its page fragments "f" + item id
        Fragment fragment = getChildFragmentManager().findFragmentByTag("f" + position);
        if (fragment instanceof DrinkLogView) {
            return (DrinkLogView) fragment;
        } else {
            return null;
        }

    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {

        // Page 1999 is not written, because onCreateView already defaults to it when the key is
        // missing.
        if (pager != null && pager.getCurrentItem() != 1999) {
            outState.putInt("diary.diaryday.pos", pager.getCurrentItem());
        }

        if (pager != null) {
            DrinkLogView fragment = getFragmentHost();
            if (fragment != null) {
                // The value of getDrinkCount is stored under the vertical page key and read back
                // as pendingPage in onCreateView.
                int verticalPage = fragment.getDrinkCount();
                outState.putInt("diary.vertical.page.pos", verticalPage);
            }
        }
        super.onSaveInstanceState(outState);

    }

    /**
     * One instance is given to the host on every resume.
     */
    public final DateClickListener dateClickListener = new DateClickListener();

    /**
     * A fixed list of 2000 day pages whose item ids equal their positions.
     */
    public static final class DiaryPagerAdapter extends FragmentStateAdapter {

        public DiaryPagerAdapter(final Fragment fragment) {
            super(fragment);
        }

        @Override
        public final int getItemCount() {
            return 2000;
        }

        @Override
        public final Fragment createFragment(int position) {
            if (!AppState.isInitialized()) {
                // Before AppState is initialized, pages are created without a day.
                return DiaryDayFragment.newInstance(position, null);
            }
            AchievementState date = WeightQueries.forPosition
                    (AppState.getSession().getUserId(), position);
            return DiaryDayFragment.newInstance(position, date);
        }

        @Override
        public final long getItemId(int position) {
            // Ids equal positions, so FragmentStateAdapter tags each page "f" plus its position,
            // which is the tag getFragmentHost looks up.
            return position;
        }

    }

}
