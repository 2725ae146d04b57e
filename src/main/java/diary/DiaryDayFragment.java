/*
 * Shows one diary day in a ViewPager2 of three pages (two on large landscape screens) and loads
 * that day's data from Firebase Realtime Database for the child pages to read. prepareView
 * subscribes to the drink logs first; once they arrive, onDrinkLogsLoaded queries the target,
 * except on days whose interval contains now, which copy every other value from the data holder.
 * refresh subscribes to the first of weight, lifestyle, weather, pregnancy and nursing that is not
 * yet loaded, and the lifestyle, weather and pregnancy listeners start the next step on their
 * first delivery. Seven loaded flags guard the getters, which throw until their value has loaded,
 * and unsubscribeAll, run from onPause and prepareView, removes the listeners and clears every
 * flag. The page transformer and the page-change callback keep the app bar, drawer, bottom button
 * and menu icon in step with the swipe.
 */
package diary;

import e.CrashLogger;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import bratevel.ActionDispatcher;
import bratevel.FragmentCallback;
import bratevel.PartnerInfo;
import bratevel.PartnerRegistry;
import bratevel.SyncManager;

import analytics.Analytics;
import snackbar.SnackbarUtil;
import queries.TargetQuery;
import target.TargetEntryBuilder;
import remote.RemoteLogger;
import app.sync.WeatherSaver;
import prefs.PreferenceReader;
import units.AmountConverter;
import footer.FooterClickListener;
import weight.WeightCallback;
import stats.StatsListener;
import actions.WeatherAction;
import parsers.DayLifestyleReader;
import parsers.NursingStateReader;
import parsers.PregnancyStateReader;
import parsers.WeatherReader;
import drawer.DrawerHost;
import menus.MenuTinter;
import premium.PremiumGate;
import achievements.AchievementState;
import achievements.WeightQueries;
import app.animation.FriendsHandler;
import app.firebase.util.SyncHelper;
import app.handlers.AppState;
import app.handlers.DeferredAction;
import handlers.SyncAction;
import app.ui.MainView;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;
import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.valrato.water.alarm.data.realtimedatabase.entities.NursingState;
import com.valrato.water.alarm.data.realtimedatabase.entities.PregnancyState;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.base.BaseInterval;

/**
 * Implements DrinkLogView for its child pages: they read the day's data through its getters and
 * receive callbacks such as onDataCleared, onDrinksCleared and onRefresh through DiaryView. Nearly
 * every method first checks resumed, so listener deliveries that arrive after onPause change
 * nothing on screen.
 */
public class DiaryDayFragment
        extends Fragment
        implements DrinkLogView {
    public static final String TAG = Analytics.tag(DiaryDayFragment.class.getSimpleName());
    /**
     * Static, so every instance shares it. It starts at the centre page 1 and is written only by
     * onPageSelected while resumed and hosted.
     */
    public static int lastSelectedPage = 1;
    public ViewPager2 pager;
    public DiaryMenuHost hostFragment;
    public View frontView;
    public View bottomButton;
    public AchievementState diaryDay;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Read from the "diaryday.pos" argument in onCreateView. Positions above 1999 skip all view
     * setup, isEmptyDay is keyed by it, and getCurrentTotal returns it.
     */
    public int position;
    public ValueAnimator iconAnimator;
    public int smallMargin;
    public int mediumMargin;
    /**
     * Set true in onResume before any loading starts and false in onPause before the listeners are
     * removed.
     */
    public boolean resumed;
    /**
     * When null, subscribePartnerTargets builds a target without any stored data instead of
     * subscribing to the "trgt" child under this key.
     */
    public String partnerKey = null;
    /**
     * True while the transformer's progress is strictly between 0 and 1. isSyncEnabled and
     * showLoading read it to leave a swipe in progress alone.
     */
    public boolean pageMoving = false;
    /**
     * Pixel size of R.dimen.elevation, read in onCreateView. The transformer multiplies it by peak
     * for both the app bar elevation and the front view's alpha.
     */
    public int elevation = 0;
    /**
     * Each loaded flag guards the getter for its value. isTutorialShown needs target and drink
     * logs, and isNetworkAvailable needs all seven. unsubscribeAll sets every flag back to false.
     */
    public boolean drinkLogsLoaded = false;
    public boolean targetLoaded = false;
    public boolean weightLoaded = false;
    public boolean lifestyleLoaded = false;
    public boolean weatherLoaded = false;
    public boolean pregnancyLoaded = false;
    public boolean nursingLoaded = false;
    /**
     * Filled by listeners or, on days whose interval contains now, copied from the data holder in
     * prepareView. Read only through the guarded getters.
     */
    public DailyRecord dailyTarget = null;
    public DrinkLog weight = null;
    public DayLifestyle lifestyle = null;
    public WeatherData weather = null;
    public PregnancyState pregnancy = null;
    public NursingState nursing = null;
    /**
     * Reset to 0 and the map recreated empty in prepareView before the drink-log listeners attach.
     * getGoalAmount and getEntriesByKey return them once drinkLogsLoaded is set.
     */
    public long drinkLogsTotal = 0L;
    public HashMap<String, WaterIntake> drinkLogs = null;
    /**
     * Each query or reference is kept so that its listener can later be removed from the same
     * object it was added to.
     */
    public DatabaseReference partnerTargetRef = null;
    public Query targetQuery = null;
    public Query weightQuery = null;
    public Query lifestyleQuery = null;
    public Query weatherQuery = null;
    public Query pregnancyQuery = null;
    public Query nursingQuery = null;
    public DatabaseReference drinkLogsRef = null;
    /**
     * Each data source has a value listener and a child listener, and AppState.useChildEvents()
     * decides which one is attached. The drink logs attach their child listener in both modes.
     */
    public SnapshotListener targetValueListener = null;
    public FriendsHandler targetChildListener = null;
    public DataListener partnerTargetListener = null;
    public CacheListener weightValueListener = null;
    public WeightCallback weightChildListener = null;
    public ValueEventListener lifestyleValueListener = null;
    public ChildEventListener lifestyleChildListener = null;
    public ValueEventListener weatherValueListener = null;
    public ChildEventListener weatherChildListener = null;
    public ValueEventListener pregnancyValueListener = null;
    public ChildEventListener pregnancyChildListener = null;
    public ValueEventListener nursingValueListener = null;
    public ChildEventListener nursingChildListener = null;
    public StatsListener drinkLogsValueListener = null;
    public FooterClickListener drinkLogsChildListener = null;
    /**
     * One timer shared by all loading steps. Each step cancels the previous one, and in
     * child-event mode it schedules a new 500 ms timeout, because a child listener on an empty
     * node never fires.
     */
    public Timer timeoutTimer = null;
    /**
     * Inflated from the ViewStub the first time showEmptyState runs, then reused, because a
     * ViewStub can inflate only once.
     */
    public ViewGroup emptyView = null;
    /**
     * Runs for every page on every scroll frame. The app bar, drawer toggle, bottom button and
     * front view follow the swipe offset, where offset 0 is the page at rest and -1 or 1 is a page
     * fully off screen.
     */
    public final ViewPager2.PageTransformer pageTransformer = new ViewPager2.PageTransformer() {
        @Override
        public final void transformPage(View view, float offset) {
            // Skips FrameLayout pages whose first child is not the okBtn view. Other views, empty
            // frames and frames led by okBtn all drive the shared chrome.
            if (view instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) view;
                if (frameLayout.getChildCount() > 0 && frameLayout.getChildAt(0).getId() != R.id.okBtn) {
                    return;
                }
            }
            DiaryDayFragment fragment = DiaryDayFragment.this;
            FragmentActivity activity = fragment.getActivity();
            MainView mainView = activity instanceof MainView ? (MainView) activity : null;
            if (mainView != null) {
                float absOffset = Math.abs(offset);
                // peak is a triangle over the swipe: 0 at offset 0, 1 at |offset| 0.5, and 0 again
                // at |offset| 1. For example, offset -0.25 gives absOffset 0.25 and peak 0.5.
                float peak = (absOffset > 0.5 ? 1.0f - absOffset : absOffset) * 2.0f;
                // progress is |offset| capped at 1. For example, offset -0.25 falls in the (-1, 0)
                // branch and gives 1 - (0.75 / 1) = 0.25, and offset 0.4 gives 0.4.
                float progress;
                if (offset <= -1.0f) {
                    progress = 1.0f;
                } else if (offset == 0.0f) {
                    progress = 0.0f;
                } else if (offset >= 1.0f) {
                    progress = 1.0f;
                } else if (offset > -1.0f && offset < 0.0f) {
                    progress = 1.0f - ((offset - -1.0f) / 1.0f);
                } else {
                    progress = offset;
                }
                // The app bar background changes only on the frame where moving starts or stops,
                // not on every frame. This works because pageMoving keeps the previous frame's
                // state.
                boolean wasMoving = fragment.pageMoving;
                boolean moving = progress > 0.0f && progress < 1.0f;
                fragment.pageMoving = moving;
                if (moving && !wasMoving) {
                    mainView.getAppBar().setBackgroundColor(-15395044);
                } else if (!moving && wasMoving) {
                    mainView.getAppBar().setBackgroundResource(2131101253);
                }
                // Scaled by the triangle peak: full elevation halfway through a swipe, none at
                // rest.
                mainView.getAppBar().setElevation(fragment.elevation * peak);
                androidx.appcompat.app.ActionBarDrawerToggle drawerToggle = mainView.getDrawerToggle();
                if (drawerToggle != null) {
                    // Passes progress to ActionBarDrawerToggle.onDrawerSlide so that the toggle
                    // icon animates with the swipe. The drawer view argument is null because no
                    // real drawer is moving.
                    drawerToggle.onDrawerSlide(null, progress);
                }
                // Pages at or right of centre slide the button by progress. For example, with
                // small 8 px and medium 16 px, progress 0.5 gives (8 + 16) * 0.5 * 2 = 24 px.
                // Pages to the left use the triangle peak instead, so the button returns to 0 once
                // the swipe ends.
                if (offset >= 0.0f) {
                    fragment.bottomButton.setTranslationY((progress * (fragment.mediumMargin + fragment.smallMargin)) * 2.0f);
                } else {
                    fragment.bottomButton.setTranslationY(((fragment.mediumMargin + fragment.smallMargin) * peak) * 2.0f);
                }
                // Uses the same elevation-times-peak product as the app bar.
                fragment.frontView.setAlpha(fragment.elevation * peak);
            }
        }
    };
    /**
     * Registered in showDataPage, so page selection has no effect until the target and drink logs
     * have loaded. Page 1 is the centre page, and pages 0 and 2 are the sides.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public final void onPageSelected(int page) {
            DiaryDayFragment diaryDayFragment = DiaryDayFragment.this;
            // lastSelectedPage is updated only while resumed with a host, so selections during
            // setup or teardown are not remembered.
            if (diaryDayFragment.resumed && diaryDayFragment.hostFragment != null) {
                DiaryDayFragment.lastSelectedPage = page;
                FragmentActivity activity = diaryDayFragment.getActivity();
                MainView mainView = null;
                if (activity instanceof MainView) {
                    mainView = (MainView) activity;
                }
                if (mainView != null) {
                    // The menu item is checked away from the centre. Only the centre page enables
                    // the drawer, and side pages lock it: lock mode 1 is DrawerLayout's
                    // LOCK_MODE_LOCKED_CLOSED, and 0 is LOCK_MODE_UNLOCKED.
                    diaryDayFragment.hostFragment.setMenuChecked(page != 1);
                    mainView.setDrawerEnabled(page == 1);
                    DrawerHost drawerHost = mainView.getDrawerHost();
                    if (drawerHost != null) {
                        drawerHost.layout.drawerLayout.setDrawerLockMode(page != 1 ? 1 : 0);
                    }
                    // On the centre page the bottom button is pushed down by twice the two
                    // margins, for example (16 + 8) * 2 = 48 px. Pages 0 and 2 bring it back to 0.
                    // Each page also gets its own menu icon.
                    if (page == 1) {
                        DiaryDayFragment.animateIcon(diaryDayFragment, R.drawable.ic_dashboard_white_24dp);
                        diaryDayFragment.bottomButton.setTranslationY((diaryDayFragment.mediumMargin + diaryDayFragment.smallMargin) * 2);
                        diaryDayFragment.frontView.setAlpha(1.0f);
                    } else if (page == 0) {
                        DiaryDayFragment.animateIcon(diaryDayFragment, R.drawable.ic_add_white_24dp);
                        diaryDayFragment.bottomButton.setTranslationY(0.0f);
                        diaryDayFragment.frontView.setAlpha(1.0f);
                    } else if (page == 2) {
                        diaryDayFragment.bottomButton.setTranslationY(0.0f);
                        diaryDayFragment.frontView.setAlpha(1.0f);
                        DiaryDayFragment.animateIcon(diaryDayFragment, R.drawable.ic_close_white_24dp);
                    }
                    if (diaryDayFragment.getActivity() != null) {
                        PremiumGate.check(diaryDayFragment.getActivity());
                    }
                }
            }
        }
    };
    /**
     * One SyncManager per partner id, created lazily in showMessage. unsubscribeAll stops each one
     * and drops the map.
     */
    public HashMap<String, SyncManager> partnerSyncs = null;
    /**
     * Passed to every SyncManager.start call, so all partner syncs report back through this one
     * callback.
     */
    public final FragmentCallback syncCallback = new FragmentCallback(this, 2);
    /**
     * Both snackbars are kept so that the previous one can be dismissed before a new one of the
     * same kind is shown.
     */
    public Snackbar partnerSnackbar = null;
    public Snackbar weatherSnackbar = null;

    /**
     * Does nothing unless the host and its menu item exist. One animator from 0 to 255 over 500 ms
     * is created per fragment and reused, and its updates go to IconAlphaListener.
     */
    public static void animateIcon(DiaryDayFragment fragment, int iconRes) {
        DiaryMenuHost host = fragment.hostFragment;
        if (host != null && host.getMenuItem() != null) {
            if (fragment.iconAnimator == null) {
                fragment.iconAnimator = ValueAnimator.ofInt(0, 255);
                fragment.iconAnimator.setDuration(500L);
                fragment.iconAnimator.setInterpolator(new DecelerateInterpolator(2.0F));
                fragment.iconAnimator.addUpdateListener(new IconAlphaListener(fragment));
            }
            // The drawable is mutated before tinting and setting its alpha to 0, so these changes
            // stay on this copy and do not reach other users of the same resource.
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(fragment.bottomButton.getContext(), iconRes);
            if (drawable != null) {
                Drawable icon = drawable.mutate();
                androidx.core.graphics.drawable.DrawableCompat.setTint(icon, -1);
                icon.setAlpha(0);
                fragment.hostFragment.getMenuItem().setIcon(icon);
            }
            // Restarted even when the drawable failed to load, in which case the current menu icon
            // is kept.
            fragment.iconAnimator.start();
        }
    }

    /**
     * Re-subscribes to the partner's target. The old listener is removed first, so repeated calls
     * never leave two listeners attached. This requires a resumed fragment with a context, an
     * activity and a non-null partnerKey; a null one (no target on or before the day) marks the
     * target loaded as built by TargetEntryBuilder.
     */
    public static void subscribePartnerTargets(DiaryDayFragment fragment) {
        // partnerTargetRef lives under the current user's "trgt" child, keyed by partnerKey. The
        // listener built next, DataListener(fragment, 0), receives its values.
        if (fragment.resumed && fragment.getContext() != null && fragment.getActivity() != null && fragment.partnerKey != null) {
            Query query = fragment.partnerTargetRef;
            if (query != null) {
                DataListener listener = fragment.partnerTargetListener;
                if (listener != null) {
                    query.removeEventListener(listener);
                }
            }
            fragment.partnerTargetRef = RemoteLogger.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("trgt").child(fragment.partnerKey);
            fragment.partnerTargetListener = new DataListener(fragment, 0);
            fragment.partnerTargetRef.addValueEventListener(fragment.partnerTargetListener);
        } else if (fragment.resumed && fragment.partnerKey == null && !fragment.targetLoaded) {
            // No target is stored on or before the day: it loads with the target built without one.
            UserProfile profile = fragment.getProfile();
            fragment.dailyTarget = new TargetEntryBuilder(fragment.diaryDay, null, UserProfile.getUnitTypeSafely(profile),
                    UserProfile.getAgeSafely(profile), null, null, null, null, null).build();
            fragment.targetLoaded = true;
            fragment.showDataPage();
        }
    }

    /**
     * Called once the drink logs have loaded. The timeout is cancelled first, so it cannot fire
     * after the data has arrived.
     */
    public static void onDrinkLogsLoaded(DiaryDayFragment fragment) {
        Timer timer = fragment.timeoutTimer;
        if (timer != null) {
            timer.cancel();
        }
        fragment.drinkLogsLoaded = true;
        // For interval.containsNow() days, prepareView has already copied the target and the rest from the
        // data holder. No target query is needed, and the data page can be shown at once.
        if (fragment.diaryDay.interval.containsNow()) {
            fragment.showDataPage();
            return;
        }
        if (fragment.resumed && fragment.getContext() != null && fragment.getActivity() != null && fragment.diaryDay != null) {
            // Any earlier target listeners are removed before the query is rebuilt, so a repeated
            // call leaves only one listener attached.
            Query query = fragment.targetQuery;
            if (query != null) {
                SnapshotListener valueListener = fragment.targetValueListener;
                if (valueListener != null) {
                    query.removeEventListener(valueListener);
                }
                FriendsHandler childListener = fragment.targetChildListener;
                if (childListener != null) {
                    fragment.targetQuery.removeEventListener(childListener);
                }
            }
            Timer timer1 = fragment.timeoutTimer;
            if (timer1 != null) {
                timer1.cancel();
            }
            // Builds the day's target query from the user's "trgt-i" data through
            // TargetQuery.forDay. The listener built next, in either mode, is expected to set
            // targetLoaded.
            fragment.targetQuery = TargetQuery.forDay(fragment.diaryDay.day, PreferenceReader.query(FirebaseAuth.getInstance().getCurrentUser(), "trgt-i"));
            if (AppState.useChildEvents()) {
                FriendsHandler childListener = new FriendsHandler(fragment, 1);
                fragment.targetChildListener = childListener;
                fragment.targetQuery.addChildEventListener(childListener);
                return;
            }
            SnapshotListener valueListener = new SnapshotListener(fragment, 0);
            fragment.targetValueListener = valueListener;
            fragment.targetQuery.addValueEventListener(valueListener);
        }
    }

    /**
     * The position is always stored. The day's millis are stored only for a non-null diaryDay, and
     * onCreateView uses their presence to choose forDate over ofPosition.
     */
    public static DiaryDayFragment newInstance(int position, AchievementState diaryDay) {
        DiaryDayFragment fragment = new DiaryDayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("diaryday.pos", position);
        if (diaryDay != null) {
            bundle.putLong("diaryday.diaryday", diaryDay.day.getMillis());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Throws until nursing has loaded. Callers must check isNetworkAvailable() (all seven
     * loaded) or wait for DiaryView.onDataCleared (all data loaded) first.
     */
    @Override
    public final NursingState getUserSettings() {
        if (this.nursingLoaded) {
            return this.nursing;
        }
        throw new RuntimeException("Developer-Error: DiaryDayFragment.getNursing() called but was not yet loaded");
    }

    /**
     * Returns true on a day whose interval contains now while the host's menu is enabled, or when
     * a SyncManager for this id is running. A null or empty id throws instead of returning false.
     */
    @Override
    public final boolean hasPartnerConnection(String partnerId) {
        if (!TextUtils.isEmpty(partnerId)) {
            if (this.diaryDay.interval.containsNow() && this.hostFragment.isMenuEnabled()) {
                return true;
            }
            HashMap<String, SyncManager> syncs = this.partnerSyncs;
            if (syncs != null) {
                SyncManager syncManager = syncs.get(partnerId);
                if (syncManager != null && syncManager.running) {
                    return true;
                }
            }
            return false;
        }
        throw new RuntimeException("can not sync get empty partner-id");
    }

    /**
     * Throws until targetLoaded is set, either by a listener, by subscribePartnerTargets or from
     * the data holder in prepareView.
     */
    @Override
    public final DailyRecord getDailyRecord() {
        if (this.targetLoaded) {
            return this.dailyTarget;
        }
        throw new RuntimeException("Developer-Error: DiaryDayFragment.calculateWeatherAmount() called but dailyTarget was not yet loaded");
    }

    /**
     * With autoWeatherFound set, showWeatherSnackbar decides whether anything is shown. Otherwise,
     * while resumed, any weather snackbar is replaced by the no_auto_weather message.
     */
    @Override
    public final void applyEntryChange(boolean autoWeatherFound, WeatherData weatherData) {
        if (autoWeatherFound) {
            showWeatherSnackbar(weatherData);
        } else if (this.resumed) {
            if (this.weatherSnackbar != null) {
                this.weatherSnackbar.dismiss();
            }
            this.weatherSnackbar = SnackbarUtil.makeFromRes(this.coordinatorLayout, R.string.no_auto_weather, 0);
            this.weatherSnackbar.show();
        }
    }

    // Loads weight, lifestyle, weather, pregnancy and nursing one after another.
    @Override
    public final void refresh() {
        if (this.resumed && getContext() != null && getActivity() != null && this.diaryDay != null) {
            // The else-if chain starts only the first unloaded step. When all five are loaded, the
            // timer is cancelled and the current page gets onDataCleared.
            if (!this.weightLoaded) {
                if (this.resumed && getContext() != null && getActivity() != null && this.diaryDay != null) {
                    if (this.weightQuery != null) {
                        if (this.weightValueListener != null) {
                            this.weightQuery.removeEventListener(this.weightValueListener);
                        }
                        if (this.weightChildListener != null) {
                            this.weightQuery.removeEventListener(this.weightChildListener);
                        }
                    }
                    if (this.timeoutTimer != null) {
                        this.timeoutTimer.cancel();
                    }
                    // Weight reads the user's "wgt" data for the day. Old weight listeners are
                    // removed first, so repeated calls never stack listeners.
                    Query query = PreferenceReader.query(FirebaseAuth.getInstance().getCurrentUser(), "wgt");
                    this.weightQuery = TargetQuery.forDay(this.diaryDay.day, query);
                    // In child-event mode an empty node delivers no onChildAdded, so a
                    // ScheduledRefreshTask is scheduled to run after 500 ms beside WeightCallback.
                    // In value mode CacheListener gets a delivery even when the node is empty, and
                    // no timer is set.
                    if (AppState.useChildEvents()) {
                        this.timeoutTimer = new Timer();
                        this.timeoutTimer.schedule(new ScheduledRefreshTask(this), 500L);
                        WeightCallback weightCallback = new WeightCallback(this);
                        this.weightChildListener = weightCallback;
                        this.weightQuery.addChildEventListener(weightCallback);
                        return;
                    }
                    CacheListener cacheListener = new CacheListener(this, 0);
                    this.weightValueListener = cacheListener;
                    this.weightQuery.addValueEventListener(cacheListener);
                }
            } else if (!this.lifestyleLoaded) {
                subscribeLifestyle();
            } else if (!this.weatherLoaded) {
                subscribeWeather();
            } else if (!this.pregnancyLoaded) {
                subscribePregnancy();
            } else if (!this.nursingLoaded) {
                subscribeNursing();
            } else {
                if (this.timeoutTimer != null) {
                    this.timeoutTimer.cancel();
                }
                if (this.resumed) {
                    DiaryView currentPageFragment = getCurrentPageFragment();
                    if (currentPageFragment != null) {
                        currentPageFragment.onDataCleared();
                    }
                }
            }
        }
    }

    /**
     * Throws until drinkLogsLoaded is set by the drink-log listeners.
     */
    @Override
    public final HashMap<String, WaterIntake> getEntriesByKey() {
        if (this.drinkLogsLoaded) {
            return this.drinkLogs;
        }
        throw new RuntimeException("Developer-Error: DiaryDayFragment.getDrinkLogsOfToday() called but was not yet loaded");
    }

    /**
     * Returns true when this call handled the request: a swipe is in progress, or page 0 or 2 is
     * showing and the pager is sent back to the centre page. It returns false on page 1, before
     * the pager exists or while paused.
     */
    @Override
    public final boolean isSyncEnabled() {
        ViewPager2 viewPager2 = this.pager;
        if (viewPager2 != null && this.resumed) {
            if (this.pageMoving) {
                return true;
            }
            int currentItem = viewPager2.getCurrentItem();
            if (currentItem == 0 || currentItem == 2) {
                this.pager.setUserInputEnabled(true);
                this.pager.setCurrentItem(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards to the current page's onRefresh while resumed.
     */
    @Override
    public final void reload() {
        if (this.resumed) {
            DiaryView currentPageFragment = getCurrentPageFragment();
            if (currentPageFragment != null) {
                currentPageFragment.onRefresh();
            }
        }
    }

    /**
     * Jumps to the page, with smoothScroll choosing a smooth scroll. Swiping is re-enabled first.
     * It does nothing before the pager exists or while paused.
     */
    @Override
    public final void updateTotal(int page, boolean smoothScroll) {
        ViewPager2 viewPager2 = this.pager;
        if (viewPager2 != null && this.resumed) {
            viewPager2.setUserInputEnabled(true);
            this.pager.setCurrentItem(page, smoothScroll);
        }
    }

    @Override
    public final DiaryMenuHost getEntries() {
        return this.hostFragment;
    }

    /**
     * Throws until weightLoaded is set.
     */
    @Override
    public final DrinkLog getStats() {
        if (this.weightLoaded) {
            return this.weight;
        }
        throw new RuntimeException("Developer-Error: DiaryDayFragment.getActualWeight() called but was not yet loaded");
    }

    /**
     * Null before the pager exists. That happens until onCreateView has set it up, and forever on
     * days that start in the future or have a position above 1999.
     */
    public final DiaryView getCurrentPageFragment() {
        ViewPager2 viewPager2 = this.pager;
        if (viewPager2 == null) {
            return null;
        }
        return getChildPageAt(viewPager2.getCurrentItem());
    }

    /**
     * Re-resolves diaryDay for the same date from the settings' reminder, so the day's interval is
     * recomputed. Listeners are then cleared along with every loaded flag before any reload
     * starts.
     */
    @Override
    public final void prepareView() {
        DateTime date = this.diaryDay.day;
        this.diaryDay = WeightQueries.forDate(AppState.get().settings.findReminder(), date);
        unsubscribeAll();
        if (!this.resumed) {
            return;
        }
        // Empty days show the empty state and load nothing.
        if (AppState.get().settings.isEmptyDay(this.position)) {
            showEmptyState();
            return;
        }
        if (isTutorialShown()) {
            showDataPage();
            return;
        }
        // Swiping stays disabled until showDataPage enables it.
        setEmptyState(true);
        // On interval.containsNow() days, every value except the drink logs is taken from the data holder
        // and marked loaded. Only the drink logs are then queried.
        if (this.diaryDay.interval.containsNow()) {
            this.dailyTarget = AppState.getDataHolder().latestTarget;
            this.targetLoaded = true;
            this.weight = AppState.getDataHolder().lastWeight;
            this.weightLoaded = true;
            this.lifestyle = AppState.getDataHolder().latestLifestyle;
            this.lifestyleLoaded = true;
            this.weather = AppState.getDataHolder().latestWeather;
            this.weatherLoaded = true;
            this.pregnancy = AppState.getDataHolder().pregnancy;
            this.pregnancyLoaded = true;
            this.nursing = AppState.getDataHolder().nursing;
            this.nursingLoaded = true;
        }
        // Drink logs are always queried fresh from the user's node for this day.
        if (this.resumed && getContext() != null && getActivity() != null && this.diaryDay != null) {
            if (this.drinkLogsRef != null) {
                if (this.drinkLogsValueListener != null) {
                    this.drinkLogsRef.removeEventListener(this.drinkLogsValueListener);
                }
                if (this.drinkLogsChildListener != null) {
                    this.drinkLogsRef.removeEventListener(this.drinkLogsChildListener);
                }
            }
            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
            }
            this.drinkLogsRef = SyncHelper.userDayRef(FirebaseAuth.getInstance().getCurrentUser(), this.diaryDay.day);
            this.drinkLogs = new HashMap<>();
            this.drinkLogsTotal = 0L;
            // The child listener is built and attached in both modes.
            this.drinkLogsChildListener = new FooterClickListener(this, 1);
            // In child-event mode a MainThreadTimerTask is scheduled to run after 500 ms, because
            // no child event arrives for a day without drink logs.
            if (AppState.useChildEvents()) {
                Timer timer = new Timer();
                this.timeoutTimer = timer;
                timer.schedule(new MainThreadTimerTask(this), 500L);
                this.drinkLogsRef.addChildEventListener(this.drinkLogsChildListener);
                return;
            }
            // A single-value listener fires once, after the initial child events, even when the
            // node is empty. This gives a definite end to the first load.
            this.drinkLogsValueListener = new StatsListener(this, 1);
            this.drinkLogsRef.addChildEventListener(this.drinkLogsChildListener);
            this.drinkLogsRef.addListenerForSingleValueEvent(this.drinkLogsValueListener);
        }
    }

    /**
     * Throws until drinkLogsLoaded is set, like getEntriesByKey.
     */
    @Override
    public final long getGoalAmount() {
        if (this.drinkLogsLoaded) {
            return this.drinkLogsTotal;
        }
        throw new RuntimeException("Developer-Error: DiaryDayFragment.getDrinkLogsOfToday() called but was not yet loaded");
    }

    @Override
    public final void showLoading() {
        // This acts only on the resumed, non-empty day with target and logs loaded, and not
        // mid-swipe. It toggles between pages 0 and 1. Page 2 stays where it is, but its page
        // still gets onSortOrderToggled.
        if (this.pager != null && this.resumed && !this.pageMoving && isTutorialShown() && !AppState.get().settings.isEmptyDay(this.position)) {
            int currentItem = this.pager.getCurrentItem();
            if (currentItem == 0) {
                this.pager.setUserInputEnabled(true);
                this.pager.setCurrentItem(1);
            } else if (currentItem == 1) {
                this.pager.setUserInputEnabled(true);
                this.pager.setCurrentItem(0);
            }
            DiaryView currentPageFragment = getCurrentPageFragment();
            if (currentPageFragment != null) {
                currentPageFragment.onSortOrderToggled();
            }
        }
    }

    /**
     * Returns whether the fragment is resumed, and nothing else.
     */
    @Override
    public final boolean isUnitMetric() {
        return this.resumed;
    }

    /**
     * Throws until weatherLoaded is set.
     */
    @Override
    public final WeatherData getCurrentEntry() {
        if (this.weatherLoaded) {
            return this.weather;
        }
        throw new RuntimeException("Developer-Error: DiaryDayFragment.getWeather() called but was not yet loaded");
    }

    /**
     * Reads the profile from the data holder each time, without caching it here.
     */
    @Override
    public final UserProfile getProfile() {
        return AppState.getDataHolder().getProfile();
    }

    @Override
    public final void hideLoading() {
        // Only interval.containsNow() days refresh, and always page 1, whichever page is showing.
        if (this.diaryDay.interval.containsNow() && this.resumed) {
            DiaryView childPageAt = getChildPageAt(1);
            if (childPageAt != null) {
                childPageAt.onDrinksLoaded();
            }
        }
    }

    @Override
    public final AchievementState getDayState() {
        return this.diaryDay;
    }

    /**
     * FragmentStateAdapter tags each page "f" plus its item id, which is the position by default.
     * Null is returned before the pager exists, when detached, when the page is not yet created,
     * or when the fragment is not a DiaryView.
     */
    public final DiaryView getChildPageAt(int page) {
        if (this.pager == null) {
            return null;
        }
        if (getContext() == null) {
            return null;
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag("f" + page);
        if (!(fragment instanceof DiaryView)) {
            return null;
        }
        return (DiaryView) fragment;
    }

    /**
     * Handles a change to one of the data holder's nodes, chosen by the snapshot's key. "rmdr"
     * changes on any day refresh page 1. The other keys are handled only on days whose interval
     * contains now, and any other key is ignored.
     */
    @Override
    public final void setCallback(DataSnapshot dataSnapshot) {
        if (this.resumed) {
            String key = dataSnapshot.getKey();
            DiaryView currentPageFragment = getCurrentPageFragment();
            // The reminder panel (page 1) shows the stored reminding times.
            DiaryView panelPage = getChildPageAt(1);
            if (TextUtils.equals(key, "rmdr") && panelPage != null) {
                panelPage.refresh();
            }
            if (this.diaryDay.interval.containsNow()) {
                // Only target and weather changes notify the current page. Weight and lifestyle
                // changes just replace the stored value.
                if (TextUtils.equals(key, "trgt")) {
                    this.dailyTarget = AppState.getDataHolder().latestTarget;
                    if (currentPageFragment != null) {
                        currentPageFragment.onDaySelected();
                    }
                } else if (TextUtils.equals(key, "wgt")) {
                    this.weight = AppState.getDataHolder().lastWeight;
                } else if (TextUtils.equals(key, "lfstl")) {
                    this.lifestyle = AppState.getDataHolder().latestLifestyle;
                } else if (TextUtils.equals(key, "wtr")) {
                    this.weather = AppState.getDataHolder().latestWeather;
                    AchievementState day = this.diaryDay;
                    // A snackbar appears only for auto-detected weather not yet shown.
                    // showWeatherSnackbar sets this shown flag to true before saving the weather.
                    if (day != null && day.interval.containsNow() && WeatherData.getIsAutoSafely(this.weather) && !WeatherData.getNewAutoWeatherShownToUserSafely(this.weather)) {
                        showWeatherSnackbar(this.weather);
                    }
                    if (currentPageFragment != null) {
                        currentPageFragment.onDrinksCleared();
                    }
                }
            }
        }
    }

    /**
     * Lifestyle step of the loading chain, reading the user's "lfstl" data for the day. Old
     * listeners are removed first.
     */
    public final void subscribeLifestyle() {
        if (this.resumed && getContext() != null && getActivity() != null && this.diaryDay != null) {
            if (this.lifestyleQuery != null) {
                if (this.lifestyleValueListener != null) {
                    this.lifestyleQuery.removeEventListener(this.lifestyleValueListener);
                }
                if (this.lifestyleChildListener != null) {
                    this.lifestyleQuery.removeEventListener(this.lifestyleChildListener);
                }
            }
            Timer timer = this.timeoutTimer;
            if (timer != null) {
                timer.cancel();
            }
            Query query = PreferenceReader.query(FirebaseAuth.getInstance().getCurrentUser(), "lfstl");
            this.lifestyleQuery = TargetQuery.forDay(this.diaryDay.day, query);
            // TimerTask.run executes on the Timer's own thread, so the timeout action is posted to
            // the main looper before it touches the fragment or its views.
            if (AppState.useChildEvents()) {
                Timer timer2 = new Timer();
                this.timeoutTimer = timer2;
                timer2.schedule(new TimeoutTask(this) {
                    @Override
                    public final void run() {
                        new Handler(Looper.getMainLooper()).post(new DeferredAction(this, 2));
                    }
                }, 500L);
                ChildEventListener childListener = new ChildEventListener() {
                    // Errors are ignored. lifestyleLoaded stays false, so the chain does not go on
                    // to weather from this query.
                    @Override
                    public final void onCancelled(DatabaseError error) {
                    }

                    // A removed child leaves the last parsed lifestyle in place.
                    @Override
                    public final void onChildRemoved(DataSnapshot dataSnapshot) {
                    }

                    // The first child sets lifestyleLoaded, cancels the timeout and goes on to
                    // subscribeWeather. Later children only replace the stored lifestyle.
                    @Override
                    public final void onChildAdded(DataSnapshot dataSnapshot, String str) {
                        DiaryDayFragment.this.lifestyle = DayLifestyleReader.parse(dataSnapshot);
                        if (!DiaryDayFragment.this.lifestyleLoaded) {
                            if (DiaryDayFragment.this.timeoutTimer != null) {
                                DiaryDayFragment.this.timeoutTimer.cancel();
                            }
                            DiaryDayFragment.this.lifestyleLoaded = true;
                            DiaryDayFragment.this.subscribeWeather();
                            return;
                        }
                        DiaryDayFragment.this.getCurrentPageFragment();
                    }

                    @Override
                    public final void onChildMoved(DataSnapshot dataSnapshot, String str) {
                    }

                    @Override
                    public final void onChildChanged(DataSnapshot dataSnapshot, String str) {
                        DiaryDayFragment.this.lifestyle = DayLifestyleReader.parse(dataSnapshot);
                        DiaryDayFragment.this.getCurrentPageFragment();
                    }
                };
                this.lifestyleChildListener = childListener;
                this.lifestyleQuery.addChildEventListener(childListener);
                return;
            }
            // In value mode, the first snapshot, even an empty one, completes this step and moves
            // on to weather.
            ValueEventListener valueListener = new ValueEventListener() {
                @Override
                public final void onDataChange(DataSnapshot dataSnapshot) {
                    DiaryDayFragment.this.lifestyle = DayLifestyleReader.parse(dataSnapshot);
                    if (!DiaryDayFragment.this.lifestyleLoaded) {
                        if (DiaryDayFragment.this.timeoutTimer != null) {
                            DiaryDayFragment.this.timeoutTimer.cancel();
                        }
                        DiaryDayFragment.this.lifestyleLoaded = true;
                        DiaryDayFragment.this.subscribeWeather();
                        return;
                    }
                    DiaryDayFragment.this.getCurrentPageFragment();
                }

                @Override
                public final void onCancelled(DatabaseError error) {
                }
            };
            this.lifestyleValueListener = valueListener;
            this.lifestyleQuery.addValueEventListener(valueListener);
        }
    }

    /**
     * Throws until lifestyleLoaded is set.
     */
    @Override
    public final DayLifestyle getCupList() {
        if (this.lifestyleLoaded) {
            return this.lifestyle;
        }
        throw new RuntimeException("Developer-Error: DiaryDayFragment.getLifestyleCategory() called but was not yet loaded");
    }

    /**
     * True once the target and the drink logs have both loaded, which are the two things
     * showDataPage needs. The other five values may still be loading.
     */
    @Override
    public final boolean isTutorialShown() {
        return this.targetLoaded && this.drinkLogsLoaded;
    }

    /**
     * Passes the partner ids to the current page and then lists them in a snackbar.
     */
    @Override
    public final void onBrateVelCompleted(ArrayList partnerIds) {
        if (this.resumed) {
            DiaryView currentPageFragment = getCurrentPageFragment();
            if (currentPageFragment != null) {
                currentPageFragment.onTransactionsChanged(partnerIds);
            }
            showBrateVelSnackbar(partnerIds);
        }
    }

    /**
     * Last step of the refresh chain. Its first delivery marks everything loaded and notifies the
     * current page with onDataCleared (all data loaded).
     */
    public final void subscribeNursing() {
        if (this.resumed && getContext() != null && getActivity() != null && this.diaryDay != null) {
            if (this.nursingQuery != null) {
                if (this.nursingValueListener != null) {
                    this.nursingQuery.removeEventListener(this.nursingValueListener);
                }
                if (this.nursingChildListener != null) {
                    this.nursingQuery.removeEventListener(this.nursingChildListener);
                }
            }
            Timer timer = this.timeoutTimer;
            if (timer != null) {
                timer.cancel();
            }
            // Nursing reads the user's "nrsg" data for the day. The first delivery ends the chain
            // instead of starting another step.
            Query query = PreferenceReader.query(FirebaseAuth.getInstance().getCurrentUser(), "nrsg");
            this.nursingQuery = TargetQuery.forDay(this.diaryDay.day, query);
            if (AppState.useChildEvents()) {
                this.timeoutTimer = new Timer();
                this.timeoutTimer.schedule(new TimeoutTask(this) {
                    @Override
                    public final void run() {
                        new Handler(Looper.getMainLooper()).post(new ActionDispatcher(this, 1));
                    }
                }, 500L);
                ChildEventListener childListener = new ChildEventListener() {
                    @Override
                    public final void onCancelled(DatabaseError error) {
                    }

                    @Override
                    public final void onChildRemoved(DataSnapshot dataSnapshot) {
                    }

                    @Override
                    public final void onChildAdded(DataSnapshot dataSnapshot, String str) {
                        DiaryDayFragment.this.nursing = NursingStateReader.parse(dataSnapshot);
                        // The first child sets nursingLoaded and sends onDataCleared to the
                        // current page while resumed. Later children only replace the stored
                        // nursing value.
                        if (!DiaryDayFragment.this.nursingLoaded) {
                            if (DiaryDayFragment.this.timeoutTimer != null) {
                                DiaryDayFragment.this.timeoutTimer.cancel();
                            }
                            DiaryDayFragment.this.nursingLoaded = true;
                            if (DiaryDayFragment.this.timeoutTimer != null) {
                                DiaryDayFragment.this.timeoutTimer.cancel();
                            }
                            if (DiaryDayFragment.this.resumed) {
                                DiaryView currentPageFragment = DiaryDayFragment.this.getCurrentPageFragment();
                                if (currentPageFragment != null) {
                                    currentPageFragment.onDataCleared();
                                }
                            }
                            return;
                        }
                        DiaryDayFragment.this.getCurrentPageFragment();
                    }

                    @Override
                    public final void onChildMoved(DataSnapshot dataSnapshot, String str) {
                    }

                    @Override
                    public final void onChildChanged(DataSnapshot dataSnapshot, String str) {
                        DiaryDayFragment.this.nursing = NursingStateReader.parse(dataSnapshot);
                        DiaryDayFragment.this.getCurrentPageFragment();
                    }
                };
                this.nursingChildListener = childListener;
                this.nursingQuery.addChildEventListener(childListener);
                return;
            }
            ValueEventListener valueListener = new ValueEventListener() {
                @Override
                public final void onDataChange(DataSnapshot dataSnapshot) {
                    DiaryDayFragment.this.nursing = NursingStateReader.parse(dataSnapshot);
                    if (!DiaryDayFragment.this.nursingLoaded) {
                        if (DiaryDayFragment.this.timeoutTimer != null) {
                            DiaryDayFragment.this.timeoutTimer.cancel();
                        }
                        DiaryDayFragment.this.nursingLoaded = true;
                        if (DiaryDayFragment.this.timeoutTimer != null) {
                            DiaryDayFragment.this.timeoutTimer.cancel();
                        }
                        if (DiaryDayFragment.this.resumed) {
                            DiaryView currentPageFragment = DiaryDayFragment.this.getCurrentPageFragment();
                            if (currentPageFragment != null) {
                                currentPageFragment.onDataCleared();
                            }
                        }
                        return;
                    }
                    DiaryDayFragment.this.getCurrentPageFragment();
                }

                @Override
                public final void onCancelled(DatabaseError error) {
                }
            };
            this.nursingValueListener = valueListener;
            this.nursingQuery.addValueEventListener(valueListener);
        }
    }

    /**
     * Pregnancy step of the loading chain, reading the user's "prgnc" data for the day. Its first
     * delivery goes on to subscribeNursing.
     */
    public final void subscribePregnancy() {
        if (this.resumed && getContext() != null && getActivity() != null && this.diaryDay != null) {
            if (this.pregnancyQuery != null) {
                if (this.pregnancyValueListener != null) {
                    this.pregnancyQuery.removeEventListener(this.pregnancyValueListener);
                }
                if (this.pregnancyChildListener != null) {
                    this.pregnancyQuery.removeEventListener(this.pregnancyChildListener);
                }
            }
            Timer timer = this.timeoutTimer;
            if (timer != null) {
                timer.cancel();
            }
            Query query = PreferenceReader.query(FirebaseAuth.getInstance().getCurrentUser(), "prgnc");
            this.pregnancyQuery = TargetQuery.forDay(this.diaryDay.day, query);
            // In child-event mode the 500 ms timeout posts a SyncAction to the main looper,
            // because an empty node sends no child event.
            if (AppState.useChildEvents()) {
                Timer timer2 = new Timer();
                this.timeoutTimer = timer2;
                timer2.schedule(new TimeoutTask(this) {
                    @Override
                    public final void run() {
                        new Handler(Looper.getMainLooper()).post(new SyncAction(this, 2));
                    }
                }, 500L);
                ChildEventListener childListener = new ChildEventListener() {
                    @Override
                    public final void onCancelled(DatabaseError error) {
                    }

                    @Override
                    public final void onChildRemoved(DataSnapshot dataSnapshot) {
                    }

                    @Override
                    public final void onChildAdded(DataSnapshot dataSnapshot, String str) {
                        // The first child sets pregnancyLoaded, cancels the timeout and goes on to
                        // nursing. Later children only replace the stored value.
                        DiaryDayFragment.this.pregnancy = PregnancyStateReader.parse(dataSnapshot);
                        if (!DiaryDayFragment.this.pregnancyLoaded) {
                            if (DiaryDayFragment.this.timeoutTimer != null) {
                                DiaryDayFragment.this.timeoutTimer.cancel();
                            }
                            DiaryDayFragment.this.pregnancyLoaded = true;
                            DiaryDayFragment.this.subscribeNursing();
                            return;
                        }
                        DiaryDayFragment.this.getCurrentPageFragment();
                    }

                    @Override
                    public final void onChildMoved(DataSnapshot dataSnapshot, String str) {
                    }

                    @Override
                    public final void onChildChanged(DataSnapshot dataSnapshot, String str) {
                        DiaryDayFragment.this.pregnancy = PregnancyStateReader.parse(dataSnapshot);
                        DiaryDayFragment.this.getCurrentPageFragment();
                    }
                };
                this.pregnancyChildListener = childListener;
                this.pregnancyQuery.addChildEventListener(childListener);
                return;
            }
            ValueEventListener valueListener = new ValueEventListener() {
                @Override
                public final void onDataChange(DataSnapshot dataSnapshot) {
                    DiaryDayFragment.this.pregnancy = PregnancyStateReader.parse(dataSnapshot);
                    if (!DiaryDayFragment.this.pregnancyLoaded) {
                        if (DiaryDayFragment.this.timeoutTimer != null) {
                            DiaryDayFragment.this.timeoutTimer.cancel();
                        }
                        DiaryDayFragment.this.pregnancyLoaded = true;
                        DiaryDayFragment.this.subscribeNursing();
                        return;
                    }
                    DiaryDayFragment.this.getCurrentPageFragment();
                }

                @Override
                public final void onCancelled(DatabaseError error) {
                }
            };
            this.pregnancyValueListener = valueListener;
            this.pregnancyQuery.addValueEventListener(valueListener);
        }
    }

    /**
     * Weather step of the refresh chain. Its first delivery continues with subscribePregnancy.
     * Later deliveries notify the current page with onDrinksCleared (weather updated).
     */
    public final void subscribeWeather() {
        if (this.resumed && getContext() != null && getActivity() != null && this.diaryDay != null) {
            if (this.weatherQuery != null) {
                if (this.weatherValueListener != null) {
                    this.weatherQuery.removeEventListener(this.weatherValueListener);
                }
                if (this.weatherChildListener != null) {
                    this.weatherQuery.removeEventListener(this.weatherChildListener);
                }
            }
            Timer timer = this.timeoutTimer;
            if (timer != null) {
                timer.cancel();
            }
            // Weather reads the user's "wtr" data for the day. Old listeners are removed first.
            Query query = PreferenceReader.query(FirebaseAuth.getInstance().getCurrentUser(), "wtr");
            this.weatherQuery = TargetQuery.forDay(this.diaryDay.day, query);
            if (AppState.useChildEvents()) {
                Timer timer2 = new Timer();
                this.timeoutTimer = timer2;
                timer2.schedule(new TimeoutTask(this) {
                    @Override
                    public final void run() {
                        new Handler(Looper.getMainLooper()).post(new WeatherAction(this, 4));
                    }
                }, 500L);
                ChildEventListener childListener = new ChildEventListener() {
                    @Override
                    public final void onCancelled(DatabaseError error) {
                    }

                    @Override
                    public final void onChildRemoved(DataSnapshot dataSnapshot) {
                    }

                    @Override
                    public final void onChildAdded(DataSnapshot dataSnapshot, String str) {
                        // Every added child replaces weather. Only the first one marks the step
                        // loaded and starts pregnancy, and the others notify the current page.
                        DiaryDayFragment.this.weather = WeatherReader.parse(dataSnapshot);
                        if (!DiaryDayFragment.this.weatherLoaded) {
                            if (DiaryDayFragment.this.timeoutTimer != null) {
                                DiaryDayFragment.this.timeoutTimer.cancel();
                            }
                            DiaryDayFragment.this.weatherLoaded = true;
                            DiaryDayFragment.this.subscribePregnancy();
                            return;
                        }
                        DiaryView currentPageFragment = DiaryDayFragment.this.getCurrentPageFragment();
                        if (currentPageFragment != null) {
                            currentPageFragment.onDrinksCleared();
                        }
                    }

                    @Override
                    public final void onChildMoved(DataSnapshot dataSnapshot, String str) {
                    }

                    @Override
                    public final void onChildChanged(DataSnapshot dataSnapshot, String str) {
                        DiaryDayFragment.this.weather = WeatherReader.parse(dataSnapshot);
                        DiaryView currentPageFragment = DiaryDayFragment.this.getCurrentPageFragment();
                        if (currentPageFragment != null) {
                            currentPageFragment.onDrinksCleared();
                        }
                    }
                };
                this.weatherChildListener = childListener;
                this.weatherQuery.addChildEventListener(childListener);
                return;
            }
            ValueEventListener valueListener = new ValueEventListener() {
                @Override
                public final void onDataChange(DataSnapshot dataSnapshot) {
                    DiaryDayFragment.this.weather = WeatherReader.parse(dataSnapshot);
                    if (!DiaryDayFragment.this.weatherLoaded) {
                        if (DiaryDayFragment.this.timeoutTimer != null) {
                            DiaryDayFragment.this.timeoutTimer.cancel();
                        }
                        DiaryDayFragment.this.weatherLoaded = true;
                        DiaryDayFragment.this.subscribePregnancy();
                        return;
                    }
                    DiaryView currentPageFragment = DiaryDayFragment.this.getCurrentPageFragment();
                    if (currentPageFragment != null) {
                        currentPageFragment.onDrinksCleared();
                    }
                }

                @Override
                public final void onCancelled(DatabaseError error) {
                }
            };
            this.weatherValueListener = valueListener;
            this.weatherQuery.addValueEventListener(valueListener);
        }
    }

    /**
     * Throws until pregnancyLoaded is set.
     */
    @Override
    public final PregnancyState getPartnerInfo() {
        if (this.pregnancyLoaded) {
            return this.pregnancy;
        }
        throw new RuntimeException("Developer-Error: DiaryDayFragment.getPregnancy() called but was not yet loaded");
    }

    /**
     * Returns the current page index, or -1 before the pager exists.
     */
    @Override
    public final int getDrinkCount() {
        ViewPager2 viewPager2 = this.pager;
        if (viewPager2 == null) {
            return -1;
        }
        return viewPager2.getCurrentItem();
    }

    /**
     * Resolves the day before any view setup. The stored millis go through forDate; without them
     * the position goes through ofPosition. Each call uses the data holder's reminder if it has
     * loaded, and otherwise the settings' reminder.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diaryday, container, false);
        this.position = requireArguments().getInt("diaryday.pos");
        if (requireArguments().containsKey("diaryday.diaryday")) {
            if (AppState.isDataHolderLoaded()) {
                this.diaryDay = WeightQueries.forDate(AppState.getDataHolder().getReminder(), new DateTime(requireArguments().getLong("diaryday.diaryday")));
            } else {
                // Without a loaded data holder, diaryDay stays null when settings have no
                // reminder. The state is reported to CrashLogger in either case.
                if (AppState.get().settings.findReminder() != null) {
                    this.diaryDay = WeightQueries.forDate(AppState.get().settings.findReminder(), new DateTime(requireArguments().getLong("diaryday.diaryday")));
                }
                CrashLogger.logException(new Exception("DiaryDayFragment-1 has no loaded DataHolder for position (1999 = today): " + this.position + " reminder is " + (AppState.get().settings.findReminder() == null ? "null" : "not null") + " DataHolder-state: " + AppState.getDataHolderState()));
            }
        } else if (AppState.isDataHolderLoaded()) {
            this.diaryDay = WeightQueries.ofPosition(AppState.getDataHolder().getReminder(), this.position);
        } else {
            if (AppState.get().settings.findReminder() != null) {
                this.diaryDay = WeightQueries.ofPosition(AppState.get().settings.findReminder(), this.position);
            }
            CrashLogger.logException(new Exception("DiaryDayFragment has no loaded DataHolder for position (1999 = today): " + this.position + " reminder is " + (AppState.get().settings.findReminder() == null ? "null" : "not null") + " DataHolder-state: " + AppState.getDataHolderState()));
        }
        // A day that starts after now, or a position above 1999, returns the bare layout. The
        // pager, host and bottom button stay null, so the methods guarded by a null pager do
        // nothing. A null diaryDay still goes through the full setup.
        if (this.diaryDay != null) {
            BaseInterval interval = this.diaryDay.interval;
            if (interval.getStartMillis() > System.currentTimeMillis()) {
                return rootView;
            }
            if (this.position > 1999) {
                return rootView;
            }
        }
        this.elevation = getResources().getDimensionPixelSize(R.dimen.elevation);
        this.smallMargin = getResources().getDimensionPixelSize(R.dimen.margin_small);
        this.mediumMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
        // The parent fragment must implement DiaryMenuHost, or this cast throws
        // ClassCastException.
        this.hostFragment = (DiaryMenuHost) getParentFragment();
        this.pager = (ViewPager2) rootView.findViewById(R.id.diary_pager);
        this.frontView = rootView.findViewById(R.id.fragmentFront);
        View bottomButton = rootView.findViewById(R.id.bottom_button);
        this.bottomButton = bottomButton;
        // Starts at the same offset that onPageSelected uses for the centre page, twice the two
        // margins.
        bottomButton.setTranslationY((float) ((this.mediumMargin + this.smallMargin) * 2));
        this.coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout);
        // The adapter gets two pages on large landscape screens and three otherwise.
        this.pager.setAdapter(new DiaryDayAdapter(this, rootView.getContext().getResources().getBoolean(R.bool.is_large), MenuTinter.isLandscape(rootView.getContext())));
        // With at most three pages, a limit of 2 keeps every page created. getChildPageAt can then
        // reach pages that are not showing, such as page 1 in hideLoading.
        this.pager.setOffscreenPageLimit(2);
        // Opens on the centre page without animation.
        this.pager.setCurrentItem(1, false);
        this.pager.setPageTransformer(this.pageTransformer);
        // DiaryClickHandler(this, 0) receives the bottom button's clicks.
        this.bottomButton.setOnClickListener(new DiaryClickHandler(this, 0));
        if (AppState.get().settings.isEmptyDay(this.position)) {
            showEmptyState();
        }
        return rootView;
    }

    @Override
    public final void onPause() {
        // resumed is cleared before the listeners go, so any delivery racing the removal finds the
        // fragment paused and changes nothing.
        this.resumed = false;
        unsubscribeAll();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // resumed must be true before prepareView runs, because prepareView returns early when
        // paused.
        this.resumed = true;
        // Swiping is disabled until the data page is shown again. The reload itself runs only when
        // the host reports isSortReversed.
        setEmptyState(true);
        if (this.hostFragment != null && this.hostFragment.isSortReversed()) {
            prepareView();
        }
    }

    /**
     * Shows the weather snackbar for the given weather and does nothing else.
     */
    @Override
    public final void deleteEntry(WeatherData weatherData) {
        showWeatherSnackbar(weatherData);
    }

    /**
     * Runs once the target and drink logs are ready, and only while resumed with a host. It turns
     * on page tracking and swiping and refreshes the current page.
     */
    public final void showDataPage() {
        if (this.resumed && this.hostFragment != null) {
            this.pager.registerOnPageChangeCallback(this.pageChangeCallback);
            boolean awayFromCentre = false;
            setEmptyState(false);
            DiaryView currentPageFragment = getCurrentPageFragment();
            if (currentPageFragment != null) {
                currentPageFragment.refresh();
            }
            int currentItem = this.pager.getCurrentItem();
            // pendingPage is the page the host asks for through getMenuItemCount. A move to a
            // neighbouring page scrolls smoothly and a longer one jumps: 0 to 2 gives |0 - 2| = 2,
            // so it jumps, while 1 to 0 gives 1, so it scrolls.
            Integer pendingPage = this.hostFragment.getMenuItemCount();
            if (pendingPage != null && pendingPage.intValue() != currentItem) {
                updateTotal(pendingPage, Math.abs(currentItem - pendingPage.intValue()) <= 1);
            } else if (currentItem != 0) {
                // With no pending move, any page but 0 shows the bottom button and animates it
                // back to 0 over 300 ms if it was offset.
                this.bottomButton.setVisibility(View.VISIBLE);
                if (this.bottomButton.getTranslationY() != 0.0f) {
                    this.bottomButton.clearAnimation();
                    this.bottomButton.animate().translationY(0.0f).setDuration(300L).start();
                }
            }
            // Away from centre when either the current page or the pending page is not page 1. For
            // example, current 1 with pending 2 is away, which checks the menu and disables the
            // drawer.
            if (currentItem != 1 || (pendingPage != null && pendingPage.intValue() != 1)) {
                awayFromCentre = true;
            }
            this.hostFragment.setMenuChecked(awayFromCentre);
            FragmentActivity activity = getActivity();
            MainView mainView = null;
            if (activity instanceof MainView) {
                mainView = (MainView) activity;
            }
            if (mainView != null) {
                mainView.setDrawerEnabled(!awayFromCentre);
            }
        }
    }

    /**
     * Returns the fragment to its unloaded state. The timer is cancelled and purged, the listeners
     * are removed, every loaded flag is cleared so the getters throw again, and all partner syncs
     * are stopped.
     */
    public final void unsubscribeAll() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer.purge();
        }
        if (this.targetQuery != null) {
            if (this.targetValueListener != null) {
                this.targetQuery.removeEventListener(this.targetValueListener);
            }
            if (this.targetChildListener != null) {
                this.targetQuery.removeEventListener(this.targetChildListener);
            }
            // The queries are set to null so that later removals skip them. drinkLogsRef is kept,
            // and prepareView removes its listeners again before replacing it.
            this.targetQuery = null;
        }
        if (this.partnerTargetRef != null) {
            if (this.partnerTargetListener != null) {
                this.partnerTargetRef.removeEventListener(this.partnerTargetListener);
            }
            this.partnerTargetRef = null;
        }
        if (this.weightQuery != null) {
            if (this.weightValueListener != null) {
                this.weightQuery.removeEventListener(this.weightValueListener);
            }
            if (this.weightChildListener != null) {
                this.weightQuery.removeEventListener(this.weightChildListener);
            }
            this.weightQuery = null;
        }
        if (this.lifestyleQuery != null) {
            if (this.lifestyleValueListener != null) {
                this.lifestyleQuery.removeEventListener(this.lifestyleValueListener);
            }
            if (this.lifestyleChildListener != null) {
                this.lifestyleQuery.removeEventListener(this.lifestyleChildListener);
            }
            this.lifestyleQuery = null;
        }
        if (this.weatherQuery != null) {
            if (this.weatherValueListener != null) {
                this.weatherQuery.removeEventListener(this.weatherValueListener);
            }
            if (this.weatherChildListener != null) {
                this.weatherQuery.removeEventListener(this.weatherChildListener);
            }
            this.weatherQuery = null;
        }
        if (this.pregnancyQuery != null) {
            if (this.pregnancyValueListener != null) {
                this.pregnancyQuery.removeEventListener(this.pregnancyValueListener);
            }
            if (this.pregnancyChildListener != null) {
                this.pregnancyQuery.removeEventListener(this.pregnancyChildListener);
            }
            this.pregnancyQuery = null;
        }
        if (this.nursingQuery != null) {
            if (this.nursingValueListener != null) {
                this.nursingQuery.removeEventListener(this.nursingValueListener);
            }
            if (this.nursingChildListener != null) {
                this.nursingQuery.removeEventListener(this.nursingChildListener);
            }
            this.nursingQuery = null;
        }
        if (this.drinkLogsRef != null) {
            if (this.drinkLogsValueListener != null) {
                this.drinkLogsRef.removeEventListener(this.drinkLogsValueListener);
            }
            if (this.drinkLogsChildListener != null) {
                this.drinkLogsRef.removeEventListener(this.drinkLogsChildListener);
            }
        }
        this.targetLoaded = false;
        this.weightLoaded = false;
        this.lifestyleLoaded = false;
        this.weatherLoaded = false;
        this.pregnancyLoaded = false;
        this.nursingLoaded = false;
        this.drinkLogsLoaded = false;
        if (this.partnerSyncs != null) {
            for (SyncManager syncManager : this.partnerSyncs.values()) {
                syncManager.stop();
            }
            this.partnerSyncs.clear();
            this.partnerSyncs = null;
        }
    }

    /**
     * Does nothing while paused or when the weather has no temperature. The weather is marked as
     * shown and saved before the snackbar appears, so the flag is stored along with the data.
     */
    public final void showWeatherSnackbar(WeatherData weatherData) {
        if (this.resumed) {
            if (this.weatherSnackbar != null) {
                this.weatherSnackbar.dismiss();
            }
            if (weatherData != null && weatherData.getTemperature() != null) {
                weatherData.setNewAutoWeatherShownToUser(Boolean.TRUE);
                // The weather is saved under the day that the data holder's reminder gives for the
                // current time, through WeightQueries.forInstant, not under this fragment's
                // diaryDay.
                WeatherSaver.waterRef(WeightQueries.forInstant(AppState.getDataHolder().getReminder(), new DateTime()).day).setValue(weatherData);
                // The temperature is formatted in the user's units from the Celsius value. An
                // empty place name is shown as "...".
                this.weatherSnackbar = SnackbarUtil.makeFromText(this.coordinatorLayout, getString(R.string.weather_was_set_to, AmountConverter.formatTemperature(WeatherData.getCelsiusSafely(weatherData), AppState.getDataHolder().getUnits()), TextUtils.isEmpty(weatherData.getPlaceName()) ? "..." : weatherData.getPlaceName()), 0);
                this.weatherSnackbar.show();
            }
        }
    }

    /**
     * Does nothing for a null or empty list. Each id is looked up in PartnerRegistry, and ids with
     * no PartnerInfo add no name.
     */
    public final void showBrateVelSnackbar(ArrayList partnerIds) {
        if (partnerIds != null && partnerIds.size() > 0) {
            Snackbar snackbar = this.partnerSnackbar;
            if (snackbar != null) {
                snackbar.dismiss();
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < partnerIds.size(); i++) {
                PartnerInfo partnerInfo = PartnerRegistry.find((String) partnerIds.get(i));
                if (partnerInfo != null) {
                    stringBuilder.append(partnerInfo.getDisplayName());
                    // The separator depends on the index in the whole list. For ids [a, b] with
                    // both found, the text is "A, B".
                    if (i < partnerIds.size() - 1) {
                        stringBuilder.append(", ");
                    }
                }
            }
            Snackbar syncedSnackbar = SnackbarUtil.makeFromText(this.coordinatorLayout, getString(R.string.was_synced, stringBuilder.toString()), 0);
            this.partnerSnackbar = syncedSnackbar;
            // The "no" action gets a TaggedClickListener that carries the same partner ids.
            syncedSnackbar.setAction(R.string.no, new TaggedClickListener(0, this, partnerIds));
            this.partnerSnackbar.show();
        }
    }

    /**
     * Starts syncing this day with one partner. A null or empty id throws, and an id that
     * hasPartnerConnection already reports as connected only logs a warning.
     */
    @Override
    public final void showMessage(String partnerId) {
        if (!TextUtils.isEmpty(partnerId)) {
            if (hasPartnerConnection(partnerId)) {
                Log.w(TAG, "tried to restart sync");
                return;
            }
            if (this.partnerSyncs == null) {
                this.partnerSyncs = new HashMap<>();
            }
            // An existing SyncManager for the id is reused, so each partner has at most one in the
            // map.
            SyncManager syncManager = this.partnerSyncs.get(partnerId);
            if (syncManager == null) {
                syncManager = new SyncManager();
                this.partnerSyncs.put(partnerId, syncManager);
            }
            FragmentActivity activity = getActivity();
            long dayMillis = this.diaryDay.day.getMillis();
            // The list holds the partner's PartnerInfo, or nothing when the registry has no entry
            // for the id. The sync starts either way with the day's millis and syncCallback.
            ArrayList partners = new ArrayList();
            if (!TextUtils.isEmpty(partnerId)) {
                PartnerInfo partnerInfo = PartnerRegistry.find(partnerId);
                if (partnerInfo != null) {
                    partners.add(partnerInfo);
                }
            }
            syncManager.start(activity, partners, dayMillis, partnerId, this.syncCallback);
            return;
        }
        throw new RuntimeException("can not sync get empty partner-id");
    }

    /**
     * Disables swiping, unchecks the host menu item and hides the bottom button before showing the
     * empty view.
     */
    public final void showEmptyState() {
        setEmptyState(true);
        DiaryMenuHost host = this.hostFragment;
        if (host != null) {
            host.setMenuChecked(false);
        }
        View view = this.bottomButton;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        if (this.emptyView == null) {
            ViewStub viewStub = (ViewStub) this.coordinatorLayout.findViewById(R.id.diary_empty_state);
            ViewGroup viewGroup = (ViewGroup) viewStub.inflate();
            this.emptyView = viewGroup;
            // EmptyStateClickListener(this, 0) receives clicks on new_reminder. It is attached
            // only once, when the stub is inflated.
            viewGroup.findViewById(R.id.new_reminder).setOnClickListener(new EmptyStateClickListener(this, 0));
        }
        this.emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * empty true turns off user swiping and false turns it back on. Pages can still change from
     * code, because updateTotal and the other jumps re-enable input themselves.
     */
    @Override
    public final void setEmptyState(boolean empty) {
        ViewPager2 viewPager2 = this.pager;
        if (viewPager2 != null) {
            viewPager2.setUserInputEnabled(!empty);
        }
    }

    /**
     * Returns the day position from the fragment arguments.
     */
    @Override
    public final int getCurrentTotal() {
        return this.position;
    }

    /**
     * True only once all seven values have loaded, and has nothing to do with the network.
     */
    @Override
    public final boolean isNetworkAvailable() {
        return this.targetLoaded && this.weightLoaded && this.lifestyleLoaded && this.weatherLoaded
                && this.pregnancyLoaded && this.nursingLoaded && this.drinkLogsLoaded;
    }

    /**
     * Same result as getCurrentPageFragment.
     */
    @Override
    public final DiaryView getNavigator() {
        return getCurrentPageFragment();
    }

    /**
     * Timeout armed beside a child listener in child-event mode, where an empty node delivers no
     * child at all. Each step's run() posts its timeout action (ActionDispatcher, SyncAction,
     * WeatherAction, DeferredAction) to the main looper, and that action finds the fragment here.
     */
    public abstract static class TimeoutTask extends TimerTask {
        public final DiaryDayFragment fragment;

        public TimeoutTask(DiaryDayFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Builds the day's pages: DailyTargetFragment at 0, DayProgressFragment at the centre 1 and
     * DiaryFragment at 2.
     */
    public static final class DiaryDayAdapter
            extends FragmentStateAdapter {
        public final boolean largeScreen;
        public final boolean landscape;

        public DiaryDayAdapter(DiaryDayFragment diaryDayFragment, boolean largeScreen, boolean landscape) {
            super(diaryDayFragment);
            this.largeScreen = largeScreen;
            this.landscape = landscape;
        }

        @Override
        public final int getItemCount() {
            if (this.largeScreen && this.landscape) {
                return 2;
            }
            return 3;
        }

        @Override
        public final Fragment createFragment(int position) {
            if (position == 0) {
                return new DailyTargetFragment();
            }
            if (position == 1) {
                return new DayProgressFragment();
            }
            // Any position outside 0 to 2 throws, since getItemCount never goes past 3.
            if (position != 2) {
                throw new RuntimeException("DiaryDayAdapter.getItem() -> no fragment for this position");
            }
            return new DiaryFragment();
        }
    }
}
