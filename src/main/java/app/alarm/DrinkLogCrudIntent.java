/*
 * Describes a create, update or delete of a logged drink as an Intent whose extras carry the
 * entry, and runs that request away from the main thread. The factory methods fill the intent, and
 * createPendingIntent or startService hands it to a service. start2 drives one run: it waits for
 * the auth state listener's onReady, initialises enabled partner connections one at a time from a
 * stack, loads the day's stored total when the request touches the database, and then runs
 * handleRequest on its own HandlerThread. The instance fields hold the state of that run, cleanup
 * clears it and finish reports onDone; each asynchronous step checks isNotReady, so a step that
 * arrives after finish does nothing. handleRequest writes to the realtime database, logs
 * analytics, forwards the change to partner connections, passes PeripheryUpdater flags for
 * reminders, widgets and the permanent notification, and rebuilds the launcher's dynamic cup
 * shortcuts.
 */
package app.alarm;

import e.CrashLogger;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;
import app.notification.ForegroundPendingIntents;
import app.notification.NotificationHelper;

import bratevel.PartnerConnections;

import app.factory.RefPaths;

import analytics.Analytics;

import bratevel.PartnerInitCallback;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valrato.water.alarm.services.DrinkLogCrudForegroundService;
import com.valrato.water.alarm.services.DrinkLogCrudService;
import app.ui.BaseActivity;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.SplashActivity;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.PartnerEntry;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import drinks.CupDrawables;

import app.handlers.AppSession;
import app.handlers.AppState;
import app.handlers.AuthStateListener;
import app.firebase.util.SyncHelper;

import bratevel.PartnerInfo;
import bratevel.PartnerRegistry;
import bratevel.PartnerConnection;

import drinks.CupSize;

import app.compat.ShortcutBuilders;
import app.compat.ShortcutSupport;
import database.AppComponent;
import dates.DateFormats;
import settings.AppSettings;
import units.UnitSystem;
import units.AmountConverter;
import units.AmountFormatter;
import achievements.AchievementState;
import achievements.WeightQueries;
import remote.RemoteLogger;
import app.partnerrefs.PartnerDeleteRefs;
import analytics.StatisticQueries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * One instance wraps one request intent plus the state of the run that processes it. cleanup
 * resets started to false, so after finish the same instance can be started again with fresh
 * state.
 */
public final class DrinkLogCrudIntent {

    /**
     * Tag for the warnings handleRequest writes when a database create lacks its cup id, its cup
     * or its day total.
     */
    public static final String TAG = Analytics.tag(DrinkLogCrudIntent.class.getSimpleName());
    /**
     * Created by startWorker for each run and quit by cleanup; the request's Handler posts onto
     * its Looper.
     */
    public HandlerThread workerThread = null;
    public Context context = null;
    /**
     * Unique per run: the caller's key joined with a fresh database push key. It names the
     * AppState listener and the worker thread and is nulled by cleanup.
     */
    public String sessionKey = null;
    /**
     * Captured in onReady once signed-in, data and session state are all loaded, then passed to
     * handleRequest, which reads units, cups and settings from it.
     */
    public AppSession session = null;
    /**
     * The request itself; scheduleAt adds the loaded day total to it as an extra before the worker
     * reads it.
     */
    public final Intent intent;
    /**
     * Set by start2 and cleared by cleanup; a second start2 while set only reports onDone.
     */
    public boolean started = false;
    /**
     * Nulled by finish after it has been called, which also makes isNotReady true and stops any
     * later asynchronous step.
     */
    public Callback callback = null;
    /**
     * Initialised partner connections keyed by unique id. processNextPartner skips ids that are
     * already here, handleRequest forwards changes to every value, and cleanup destroys each one.
     */
    public HashMap<String, PartnerConnection> partners = null;
    /**
     * Partner ids still waiting to be initialised; being a stack, the last id pushed in onReady is
     * initialised first.
     */
    public Stack<String> pendingPartners = null;

    /**
     * The intent is kept as given and later changed in place by setClass and putExtra.
     */
    public DrinkLogCrudIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * A create request whose entry is already described by drinkLog: the database is not touched,
     * and handleRequest rebuilds the entry from the extras and only notifies, logs and forwards
     * it. A null drinkLog adds no entry extras, and an empty cupSizeId is left out.
     */
    public static DrinkLogCrudIntent newCreateRequest(int caller,
                                                      long diaryDayTime,
                                                      UnitSystem unitSystem,
                                                      WaterIntake drinkLog,
                                                      String cupSizeId) {
        ExtrasFiller filler = new ExtrasFiller();
        filler.intent.setAction("hydrillo.action.CREATE_DRINK_LOG");
        filler.intent.putExtra("drinklogcrud.caller", caller);
        filler.intent.putExtra("drinklogcrud.dodboperation", false);
        filler.intent.putExtra("drinklogcrud.drinklog.diarydayday", diaryDayTime);
        filler.putDrinkLogExtras(drinkLog, unitSystem);
        if (!TextUtils.isEmpty(cupSizeId)) {
            filler.intent.putExtra("drinklogcrud.cupsize.id", cupSizeId);
        }
        return new DrinkLogCrudIntent(filler.intent);
    }

    /**
     * A create request that writes to the database: it carries only the caller and cup id. With no
     * diary-day extra, start2 falls back to today's day total, and handleRequest builds the entry
     * from the cup; an empty or unknown cup id makes handleRequest log a warning and return.
     */
    public static DrinkLogCrudIntent newDbCreateRequest(int caller, String cupSizeId) {
        Intent intent = new Intent();
        intent.setAction("hydrillo.action.CREATE_DRINK_LOG");
        intent.putExtra("drinklogcrud.caller", caller);
        intent.putExtra("drinklogcrud.dodboperation", true);
        if (!TextUtils.isEmpty(cupSizeId)) {
            intent.putExtra("drinklogcrud.cupsize.id", cupSizeId);
        }
        return new DrinkLogCrudIntent(intent);
    }

    /**
     * A delete request for drinkLog on the given diary day. When doDbOperation is true, start2
     * first loads that day's stored total so handleRequest can subtract the entry's amount from
     * it.
     */
    public static DrinkLogCrudIntent newDeleteRequest(int caller,
                                                      long diaryDayTime,
                                                      UnitSystem unitSystem,
                                                      WaterIntake drinkLog,
                                                      boolean doDbOperation) {
        ExtrasFiller filler = new ExtrasFiller();
        filler.intent.setAction("hydrillo.action.DELETE_DRINK_LOG");
        filler.intent.putExtra("drinklogcrud.caller", caller);
        filler.intent.putExtra("drinklogcrud.dodboperation", doDbOperation);
        filler.intent.putExtra("drinklogcrud.drinklog.diarydayday", diaryDayTime);
        filler.putDrinkLogExtras(drinkLog, unitSystem);
        return new DrinkLogCrudIntent(filler.intent);

    }

    /**
     * Points the held intent at the foreground service on Android O and later, where
     * ForegroundPendingIntents builds the pending intent, and at the plain service on older
     * versions. FLAG_UPDATE_CURRENT makes a later call with the same requestCode replace the
     * stored extras, and FLAG_IMMUTABLE stops the receiver from changing them.
     */
    public final PendingIntent createPendingIntent(Context context, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setClass(context, DrinkLogCrudForegroundService.class);
            intent.setClass(context, DrinkLogCrudForegroundService.class);
            return ForegroundPendingIntents.create(context, intent, requestCode);
        } else {
            intent.setClass(context, DrinkLogCrudService.class);
            return PendingIntent.getService(context, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);
        }
    }

    /**
     * Starts one asynchronous run and reports through callback.onDone when it ends; callback must
     * not be null. Nothing happens before the AppState listener calls onReady.
     */
    public final void start2(Context context, String sessionKey, final Callback callback) {
        if (started) {
            callback.onDone();
            return;
        }
        // A null context or empty session key ends the request at once; nothing is registered and
        // started stays false.
        if (context == null || TextUtils.isEmpty(sessionKey)) {
            callback.onDone();
            return;
        }
        started = true;
        this.context = context.getApplicationContext();
        // For example, key "main" becomes "main-" followed by a new push key, so two runs started
        // with the same key register separate listeners.
        this.sessionKey = RefPaths.begin(sessionKey, "-")
                .append(AppComponent.rootRef().push().getKey())
                .toString();
        this.callback = callback;
        // Registered under the per-run key; onReady removes it on both of its paths, and cleanup
        // removes it again if the run ends some other way.
        AppState.addListener(this.sessionKey, new AuthStateListener() {
            @Override
            public void onSignedIn(FirebaseUser currentUser) { }

            @Override
            public void onSignedOut(FirebaseUser lastUser) { }

            @Override
            public void onReady() {
                // Any missing precondition ends the run through finish(false), which still reports
                // onDone.
                if (!AppState.isSignedIn() || !AppState.isDataLoaded() ||
                        !AppState.isSessionLoaded() || !AppState.isSignedIn()) {
                    AppState.removeListener(DrinkLogCrudIntent.this.sessionKey);
                    finish(false);
                    return;
                }
                session = AppState.getSession();
                // Removed before the asynchronous partner and day-total steps, so later auth
                // events do not run onReady again during the run.
                AppState.removeListener(DrinkLogCrudIntent.this.sessionKey);
                Long queryDayTime = null;
                // Only database operations need the stored day total. queryDayTime stays null for
                // the others, and those skip straight from the partners to the worker.
                boolean doDbOperation = intent.getBooleanExtra("drinklogcrud.dodboperation", false);
                if (doDbOperation) {
                    Long createDayTime = intent.getLongExtra("drinklogcrud.drinklog.diarydayday",
                            -5364666000000L);
                    queryDayTime = createDayTime;
                    // The sentinel is the default used when no diary day was supplied, as in
                    // newDbCreateRequest; the query then uses today's day as computed from the
                    // diary settings.
                    if (createDayTime == -5364666000000L) {
                        queryDayTime = WeightQueries.forToday(session.getDiarySettings()).day.getMillis();
                    }
                }
                // The stack is rebuilt on every onReady, but the partners map is kept, so a
                // repeated onReady queues only partners that are not initialised yet.
                pendingPartners = new Stack<>();
                if (partners == null) {
                    partners = new HashMap<>();
                }
                final ArrayList<PartnerInfo> registeredConnections =
                        PartnerRegistry.getRegistered(context);
                // Only registered partners with at least one transaction type supported and
                // enabled in settings are queued.
                for (PartnerInfo partnerInfo : registeredConnections) {
                    if (partners.containsKey(partnerInfo.getUniqueId()) ||
                            !partnerInfo.isAnyTransactionTypeSupportedAndEnabledInSettings(context)) {
                        continue;
                    }
                    pendingPartners.push(partnerInfo.getUniqueId());
                }

                // finish may already have run, for example after a sign-out cleanup, so the run
                // stops here without further callbacks.
                if (isNotReady()) {
                    return;
                }
                // Partners are initialised before the day total is loaded and before the worker
                // starts, so handleRequest sees the finished partners map; processNextPartner
                // chooses the same next step once the stack is empty.
                if (!pendingPartners.empty()) {
                    processNextPartner(
                            queryDayTime
                    );
                    return;
                }
                if (queryDayTime != null) {
                    scheduleAt(queryDayTime);
                } else {
                    startWorker();
                }
            }

            @Override
            public void onUserChanged() {
                // A user change just repeats the whole readiness check and partner collection.
                onReady();
            }

            @Override
            public void onDataChanged(DataSnapshot snapshot) {

            }
        });
    }

    /**
     * Reads the stored total for the given day once. On data the timer is cancelled, the listener
     * removed, and the total stored in the intent, with 0 when the node is absent; then the worker
     * starts. A cancelled read ends the run through finish(false).
     */
    public final void scheduleAt(long queryDayTime) {
        if (isNotReady()) {
            return;
        }
        final Timer timer = new Timer();
        // queryDayTime is epoch milliseconds; StatisticQueries derives the day's total node from
        // this DateTime.
        final DateTime dayTime = new DateTime(queryDayTime);
        final DatabaseReference ref =
                StatisticQueries.dayTotalRef(dayTime);

        final ValueEventListener loadCallback = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                timer.cancel();
                // Removing itself on the first delivery makes this a single read, so later changes
                // to the total do not start more workers.
                ref.removeEventListener(this);
                final Long dayTotal = data.exists() ? data.getValue(Long.class) : null;
                intent.putExtra("drinklogcrud.drinklog.daytotal",
                        dayTotal == null ? 0L : dayTotal);
                // The run may have finished while the read was pending; then the stored extra is
                // left unused.
                if (isNotReady()) {
                    return;
                }
                startWorker();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                finish(false);

            }
        };
        // after one second, hand the pending query over to the main thread
        if (AppState.isSlowQueryMode()) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(
                            new com.vungle.ads.internal.load.d_2(
                                    this,
                                    timer,
                                    ref,
                                    loadCallback,
                                    1));

                }
            }, 1000);
        }

        // A value listener first delivers the node's current value, which is the single read
        // handled above.
        ref.addValueEventListener(loadCallback);

    }

    /**
     * Pops one partner id per call and either skips it by recursing or starts its asynchronous
     * initialisation. Recursion depth is at most the number of ids on the stack. When the stack is
     * empty, the run continues to the day-total read or straight to the worker, the same choice
     * onReady makes.
     */
    public final void processNextPartner(Long queryDayTime) {
        if (isNotReady()) {
            return;
        }
        if (pendingPartners.empty()) {
            if (queryDayTime != null) {
                scheduleAt(queryDayTime);
            } else {
                startWorker();
            }
            return;
        }
        String nextPartner = pendingPartners.pop();
        // onReady sets up the map, but it is checked again because cleanup nulls it.
        if (partners == null) {
            partners = new HashMap<>();
        }
        // Duplicate or already-initialised ids are skipped, so each partner is initialised at most
        // once per map.
        if (partners.containsKey(nextPartner)) {
            processNextPartner(queryDayTime);
            return;
        }
        PartnerConnection connection =
                PartnerConnections.createConnection(context,
                nextPartner);

        // The enabled check is repeated on the created connection's own info; a partner that fails
        // it is skipped without being initialised.
        if (!connection.getInfo().
                isAnyTransactionTypeSupportedAndEnabledInSettings(context)) {
            processNextPartner(queryDayTime);
            return;
        }
        // InitCallback carries queryDayTime on, so the chain resumes in the same way once this
        // partner has finished initialising.
        connection.initialize(new PartnerInitCallback(7, this, queryDayTime));
    }

    /**
     * Every asynchronous step calls this first. cleanup nulls context and sessionKey and clears
     * started, and finish nulls callback, so any step reaching here after finish returns without
     * acting.
     */
    public final boolean isNotReady() {
        return !started || context == null || sessionKey == null || this.callback == null;
    }

    /**
     * Starts the plain service directly with the application context, without the pending-intent
     * path or any version check.
     */
    public final void startService(Context context) {
        final Context appContext = context.getApplicationContext();
        intent.setClass(context, DrinkLogCrudService.class);

        appContext.startService(intent);
    }

    /**
     * Cleans up first, then reports onDone and clears callback, so a second finish does not report
     * again; the error flag is not read here.
     */
    public final void finish(boolean error) {
        this.cleanup();
        if (callback != null) {
            callback.onDone();
        }
        this.callback = null;
    }

    /**
     * Runs handleRequest for this run on a new HandlerThread, using the context, intent, session
     * and partners gathered by the earlier steps.
     */
    public final void startWorker() {
        try {
            // The thread name shows the run, e.g. "DrinkLogCrud [main-<push key>]", or
            // "DrinkLogCrud [empty]" when the key is missing.
            workerThread = new HandlerThread("DrinkLogCrud [" + (TextUtils.isEmpty(sessionKey) ?
                    "empty" : sessionKey) + "]");
            workerThread.start();
            final Looper looper = workerThread.getLooper();
            final Handler handler = new Handler(looper);
            // Once the request is handled the run is finished, which reports onDone and quits
            // this thread; an exception in handleRequest skips it.
            handler.post(() -> {
                handleRequest(context, intent, session, partners);
                finish(true);
            });
        } catch (Exception e) {
            CrashLogger.logException(e);
            finish(false);
        }
    }

    /**
     * Releases everything a run holds: the auth listener, the worker thread, every partner
     * connection and the run identity. When called from finish inside the posted task, quit lets
     * the running task return and drops any later messages.
     */
    public final void cleanup() {
        if (!TextUtils.isEmpty(sessionKey)) {
            AppState.removeListener(sessionKey);
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread.interrupt();
        }

        // Each connection is destroyed before the map is dropped; the next run builds a new map in
        // onReady.
        if (partners != null) {
            for (PartnerConnection partner : partners.values()) {
                partner.destroy();
            }
            partners = null;
        }
        this.context = null;
        this.sessionKey = null;
        this.started = false;
    }

    /**
     * Rebuilds the entry written by ExtrasFiller.putDrinkLogExtras. Missing extras fall back to
     * amount 0, color cyan, theme and cup type -1, max amount -1, hydration factor 100 and the
     * sentinel intake time. The id, source partner, partner result and send states are then set
     * from their own extras.
     */
    public static WaterIntake drinkLogFromIntent(Intent intent) {
        WaterIntake drinkLog = new WaterIntake(
                intent.getStringExtra(
                        "drinklogcrud.drinklog.title"),
                intent.getLongExtra(
                        "drinklogcrud.drinklog.amount",
                        0),
                intent.getIntExtra(
                        "drinklogcrud.drinklog.color",
                        Color.CYAN),
                intent.getIntExtra(
                        "drinklogcrud.drinklog.themeid",
                        -1),
                intent.getIntExtra(
                        "drinklogcrud.drinklog.cuptypeid",
                        -1),
                intent.getLongExtra(
                        "drinklogcrud.drinklog.maxamount",
                        -1),
                intent.getLongExtra(
                        "drinklogcrud.drinklog.maxamount",
                        -1),
                intent.getIntExtra(
                        "drinklogcrud.drinklog.hydrationfactor",
                        100),
                intent.getLongExtra(
                        "drinklogcrud.drinklog.intaketime",
                        -5364666000000L)
        ).withId(
                intent.getStringExtra(
                        "drinklogcrud.drinklog.id")
        );
        drinkLog.setFromPartnerConnection(
                intent.getStringExtra(
                        "drinklogcrud.drinklog.frompartnerconnection")
        );
        drinkLog.setPartnerConnectionResult(
                PartnerConnections.getPartnerResultFromIntent(
                        intent
                )
        );
        drinkLog.setPartnerConnectionSendStates(
                PartnerConnections.getPartnerSendStatesFromIntent(
                        intent
                )
        );
        return drinkLog;
    }

    /**
     * Performs one create, update or delete on the calling thread, which here is the worker
     * thread. It returns silently when the context, intent or action is missing or AppState is not
     * ready, and appSession must be non-null. Unknown actions skip straight to the shortcut
     * refresh at the end.
     */
    public static void handleRequest(final Context context, Intent intent, AppSession appSession,
                                     HashMap<String, PartnerConnection> partners) {

        if (context == null ||
                intent == null ||
                TextUtils.isEmpty(intent.getAction()) ||
                !AppState.isReady()) {
            return;
        }

        final String action = intent.getAction();
        // Caller codes select the extra analytics and pending-input bookkeeping below; -1 when
        // absent.
        final int caller = intent.getIntExtra(
                "drinklogcrud.caller",
                -1
        );

        final boolean doDbOperation =
                intent.getBooleanExtra("drinklogcrud.dodboperation",
                false);
        // The session's unit system is the one used to convert amounts for partner calls and
        // database totals.
        final UnitSystem unitSystem = appSession.getUnitSystem();
        if ("hydrillo.action.CREATE_DRINK_LOG".equals(action)) {
            final WaterIntake drinkLog;
            final AchievementState achievementState;
            // The database path builds a brand-new entry from the cup; it needs the cup id, a
            // matching cup and the day total that scheduleAt adds, and returns early without one.
            if (doDbOperation) {
                AppSettings.getInstance(context).markModified();
                final String cupId = intent.getStringExtra("drinklogcrud.cupsize.id");
                if (TextUtils.isEmpty(cupId)) {
                    Log.w(TAG, "calling create without cup size id");
                    return;
                }
                final Cup cup = appSession.getCupSize(cupId);
                if (cup == null) {
                    Log.w(TAG, "no cup size found get id " + cupId);
                    return;
                }
                if (!intent.hasExtra("drinklogcrud.drinklog.daytotal")) {
                    Log.w(TAG, "need the day total if also doing db modifications of drinklog");
                    return;
                }
                // Database creates always go to today's day, whatever day the caller was showing.
                achievementState = WeightQueries.forToday(appSession.getDiarySettings());
                final long now = System.currentTimeMillis();
                drinkLog = new WaterIntake()
                        .withCupSize(cup)
                        .withIntakeDateTime(now);
                // The new entry's id is a push key under the signed-in user's node for today, made
                // before anything is written so the same id goes to the database, the partners and
                // the pending-input marker.
                drinkLog.withId(SyncHelper
                        .userDayRef(
                                FirebaseAuth.getInstance().getCurrentUser(),
                                achievementState.day
                        )
                        .push()
                        .getKey());
                // Both caller codes record the new id as a pending manual input; the shortcuts
                // built below launch with caller 121.
                if (caller == 122 || caller == 121) {
                    AppState.getRuntimeState().pendingManualDrinkInput = drinkLog.getId();
                }
                // The saved total is the entry's factored amount plus the loaded total; for
                // example, a loaded 1500 with a factored amount of 250 saves 1750.
                final long dayTotal = intent.getLongExtra("drinklogcrud.drinklog.daytotal", 0L);
                SyncHelper.saveIntake(
                        context,
                        drinkLog,
                        cup,
                        WaterIntake.getAmountWithFactorOrFallback(drinkLog, unitSystem, 0) + dayTotal,
                        appSession.userData,
                        achievementState,
                        appSession.achievements,
                        appSession.getConnectionSettings(),
                        FirebaseAuth.getInstance().getCurrentUser());
                // Callers 10 and 12 each log their own notification-tap event in addition to the
                // create_drink event below.
                if (caller == 10) {
                    Analytics.getInstance(context);
                    final ReminderSettings reminderSettings = appSession.getReminderSettings();
                    final UnitSystem cupUnitSystem = appSession.getUnitSystem();
                    final Bundle cupParams = new Bundle();
                    Analytics.putReminderParams(cupParams, reminderSettings);
                    Analytics.putCupParams(cupParams, cup, cupUnitSystem);
                    Analytics.logEvent("drink_noti_touch_cup");
                } else if (caller == 12) {
                    Analytics.getInstance(context);
                    final UnitSystem cupUnitSystem = appSession.getUnitSystem();
                    Analytics.putCupParams(new Bundle(), cup, cupUnitSystem);
                    Analytics.logEvent("perma_noti_touch_cup");
                }
            } else {
                // The non-database path describes an existing entry, so it needs the diary day;
                // without it the method returns before any logging, partner call or shortcut
                // refresh.
                final long diaryDayTime = intent.getLongExtra("drinklogcrud.drinklog.diarydayday",
                        -5364666000000L);
                if (diaryDayTime == -5364666000000L) {
                    return;
                }
                achievementState = WeightQueries.forDay(
                    appSession.getDiarySettings(),
                    new DateTime(diaryDayTime));
                drinkLog = drinkLogFromIntent(intent);
            }

            // The reminder notification is cancelled only when the entry's day contains the
            // current moment.
            if (achievementState.interval.containsNow()) {
                NotificationHelper
                        .cancelNotification(context);
            }
            Analytics.getInstance(context);
            final UnitSystem eventUnitSystem = appSession.getUnitSystem();
            final boolean createdToday = achievementState.interval.containsNow();
            final Bundle eventParams = new Bundle();
            eventParams.putString("caller", BaseActivity.callerToString(caller));
            // Event parameters record the caller, unit, whether the day is today, whether a title
            // exists, amounts converted to millilitres, and the color, theme and cup type names.
            eventParams.putString("unit", Analytics.unitName(eventUnitSystem, "empty"));
            eventParams.putBoolean("created_today", createdToday);
            eventParams.putBoolean("title", !TextUtils.isEmpty(drinkLog.getTitle()));
            eventParams.putLong("amount_ml",
                    AmountConverter.Metric.toMilliliters(
                            WaterIntake.getAmountOrFallback(drinkLog, eventUnitSystem, 0)));
            eventParams.putInt("hydration_factor", WaterIntake.getHydrationFactorSafely(drinkLog));
            eventParams.putString("color", app.view.RemoteLogger.colorName(WaterIntake.getColorSafely(drinkLog)));
            // Theme id 10 is reported as "basic"; any other id, including the -1 default, is
            // reported as "empty".
            eventParams.putString("cup_theme",
                    WaterIntake.getCupThemeIdSafely(drinkLog) == 10 ? "basic" : "empty");
            eventParams.putString("cup_type",
                    CupSize.typeName(WaterIntake.getCupTypeIdSafely(drinkLog, eventUnitSystem)));
            eventParams.putLong("max_amount_ml",
                    AmountConverter.Metric.toMilliliters(
                            WaterIntake.getMaxAmountSafely(drinkLog, UnitSystem.METRIC)));
            Analytics.getInstance(context).logEvent("create_drink", eventParams);

            // Each initialised partner receives the entry for the same day; partners is null when
            // the worker was started without any.
            if (partners != null) {
                for (PartnerConnection handler : partners.values()) {
                    handler.insertDrink(
                            unitSystem,
                            achievementState.day,
                            drinkLog
                    );
                    Analytics.getInstance(context);
                    final String uniqueId = handler.getInfo().getUniqueId();
                    Analytics.logEvent("partner_insert_drink_" + uniqueId);
                    Analytics.logPartnerUse(uniqueId);
                }
            }
            // After a create these flags are passed whether or not the day is today; update and
            // delete pass them only for today.
            final Bundle callerParams = new Bundle();
            callerParams.putBoolean("SCHEDULE_DRINK_REMINDER", true);
            callerParams.putBoolean("UPDATE_ALL_WIDGETS", true);
            callerParams.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
            PeripheryUpdater.handleAction(context, callerParams, appSession);

        } else if ("hydrillo.action.UPDATE_DRINK_LOG".equals(action)) {
            // Updates need the diary day and rebuild the entry from the extras; a missing day
            // returns before any work.
            final long diaryDayTime = intent.getLongExtra("drinklogcrud.drinklog.diarydayday",
                    -5364666000000L);
            if (diaryDayTime == -5364666000000L) {
                return;
            }
            final AchievementState achievementState =  WeightQueries.forDay(
                    appSession.getDiarySettings(),
                    new DateTime(diaryDayTime)
            );

            final WaterIntake drinkLog = drinkLogFromIntent(intent);

            // Overwrites the entry's child node with the rebuilt entry. Unlike a create or delete,
            // the day's stored total is not changed here.
            if (doDbOperation) {
                AppSettings.getInstance(context).markModified();
                SyncHelper
                        .userDayChildRef(
                                achievementState.day,
                                drinkLog.getId()
                        )
                        .setValue(drinkLog);
                // The in-memory session holds only today's entries, so it is updated only when the
                // entry's day is today.
                if (achievementState.interval.containsNow()) {
                    appSession.updateDrink(drinkLog);
                }
            }

            if (achievementState.interval.containsNow()) {
                final Bundle callerParams = new Bundle();
                callerParams.putBoolean("SCHEDULE_DRINK_REMINDER", true);
                callerParams.putBoolean("UPDATE_ALL_WIDGETS", true);
                callerParams.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
                PeripheryUpdater.handleAction(
                        context,
                        callerParams,
                        appSession
                );
            }

            Analytics.getInstance(context);
            new Bundle().putString("caller", BaseActivity.callerToString(caller));
            Analytics.logEvent("update_drink");

            // Each partner receives the updated entry for the entry's day.
            if (partners != null) {
                for (PartnerConnection handler: partners.values()) {
                    handler.updateDrink(
                            unitSystem,
                            achievementState.day,
                            drinkLog
                    );
                    Analytics.getInstance(context);
                    final String uniqueId = handler.getInfo().getUniqueId();
                    Analytics.logEvent("partner_update_drink_" + uniqueId);
                    Analytics.logPartnerUse(uniqueId);
                }
            }


        } else if ("hydrillo.action.DELETE_DRINK_LOG".equals(action)) {
            // Deletes need the diary day; a missing day returns before any work.
            final long diaryDayTime = intent.getLongExtra("drinklogcrud.drinklog.diarydayday",
                    -5364666000000L);
            if (diaryDayTime == -5364666000000L) {
                return;
            }
            final AchievementState achievementState = WeightQueries.forDay(
                    appSession.getDiarySettings(),
                    new DateTime(diaryDayTime)
            );
            final WaterIntake drinkLog = drinkLogFromIntent(intent);
            // The deleted entry is first recorded under a pending-delete node keyed by day and id,
            // then its own node is removed, then the day total is lowered.
            if (doDbOperation) {
                AppSettings.getInstance(context).markModified();
                final String drinkId = drinkLog.getId();
                RemoteLogger
                        .userRef(FirebaseAuth.getInstance().getCurrentUser())
                        .child("con-drnk-del-pen")
                        .child(DateFormats.dayKey(
                                achievementState.day
                        ))
                        .child(drinkId)
                        .setValue(drinkLog);
                SyncHelper
                        .userDayChildRef(
                                achievementState.day,
                                drinkLog.getId()
                        )
                        .setValue(null);
                // The stored total loses the entry's factored amount; for example, a loaded 1750
                // less 250 stores 1500. In the start2 flow the day-total extra is loaded whenever
                // doDbOperation is true.
                final long newTotal =
                        (intent.getLongExtra("drinklogcrud.drinklog.daytotal",
                                0) - WaterIntake.getAmountWithFactorOrFallback(
                                        drinkLog,
                                        unitSystem,
                                        0
                                ));
                StatisticQueries.dayTotalRef(
                            achievementState.day
                    )
                    .setValue(newTotal);

                // As with updates, only today's entries are held in the session and removed from
                // it.
                if (achievementState.interval.containsNow()) {
                    appSession.removeDrink(drinkLog.getId());
                }

            }
            if (achievementState.interval.containsNow()) {
                final Bundle callerParams = new Bundle();
                callerParams.putBoolean("SCHEDULE_DRINK_REMINDER", true);
                callerParams.putBoolean("UPDATE_ALL_WIDGETS", true);
                callerParams.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
                PeripheryUpdater.handleAction(
                        context,
                        callerParams,
                        appSession
                );
            }
            Analytics.getInstance(context);
            new Bundle().putString("caller", BaseActivity.callerToString(caller));
            Analytics.logEvent("delete_drink");

            // Each connected partner deletes its own copy, identified by the partner entry id the
            // log holds for that partner's unique id.
            if (partners != null) {
                for (PartnerConnection handler: partners.values()) {
                    handler.deleteDrink(
                            unitSystem,
                            achievementState.day,
                            drinkLog.getId(),
                            drinkLog.getPartnerEntryId(
                                    handler.getInfo().getUniqueId()
                            )
                    );
                    Analytics.getInstance(context);
                    final String uniqueId = handler.getInfo().getUniqueId();
                    Analytics.logEvent("partner_delete_drink_" + uniqueId);
                    Analytics.logPartnerUse(uniqueId);
                }

                // Partners that received the entry but are not connected in this run cannot be
                // called now, so a deferred delete record holding their entry id is written for
                // each of them instead.
                final HashMap<String, PartnerEntry> sendStates =
                        drinkLog.getPartnerConnectionSendState();

                if (sendStates != null) {
                    keys:
                    for (String key : sendStates.keySet()) {
                        for (PartnerConnection handler : partners.values()) {
                            if (handler.getInfo().getUniqueId().equals(key)) {
                                // A key owned by a connected partner was already deleted above, so
                                // the labelled continue moves on to the next key.
                                continue keys;
                            }
                        }
                        PartnerDeleteRefs.forDrink(
                                achievementState.day,
                                key,
                                drinkLog.getId()
                        ).setValue(drinkLog.getPartnerEntryId(key));
                    }
                }
                // The entry may have come from a partner connection; if that source partner is not
                // connected, it also gets a deferred delete record.
                if (drinkLog.getPartnerConnectionResult() != null &&
                        drinkLog.getFromPartnerConnection() != null) {
                    boolean handledByPartner = false;
                    for (PartnerConnection handler : partners.values()) {
                        if (handler.getInfo().getUniqueId().equals(
                                drinkLog.getFromPartnerConnection())) {
                            handledByPartner = true;
                            break;
                        }
                    }
                    if (!handledByPartner) {
                        PartnerDeleteRefs.forDrink(
                                achievementState.day,
                                drinkLog.getFromPartnerConnection(),
                                drinkLog.getId()
                        ).setValue(drinkLog.getPartnerEntryId(drinkLog.getFromPartnerConnection()));
                    }
                }

                // The pending-delete record written in the database step is cleared once partner
                // deletes and deferred records have been issued.
                final String drinkId = drinkLog.getId();
                RemoteLogger
                        .userRef(FirebaseAuth.getInstance().getCurrentUser())
                        .child("con-drnk-del-pen")
                        .child(DateFormats.dayKey(
                                achievementState.day
                        ))
                        .child(drinkId)
                        .setValue(null);
            }
        }

        // Dynamic shortcuts exist from Android N_MR1 onward. They are rebuilt after every handled
        // request that reaches this point, so the launcher shows the session's current shortcut
        // cups.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {

                ShortcutManager shortcutManager =
                        context.getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    // One shortcut slot is kept back: with a limit of 5, up to 4 cups are shown. A
                    // limit of 1 or less, or a failed query, leaves 0 and removes all dynamic
                    // shortcuts.
                    int maxCountMinusOne = 0;
                    try {
                        maxCountMinusOne = shortcutManager.getMaxShortcutCountPerActivity() - 1;
                    } catch (Exception ignore) {}
                    if (maxCountMinusOne <= 0) {
                        shortcutManager.removeAllDynamicShortcuts();
                    } else {
                        final ArrayList<Cup> cups = appSession.getShortcutCups(maxCountMinusOne);
                        // No shortcut cups means no dynamic shortcuts at all.
                        if (cups.size() <= 0) {
                            shortcutManager.removeAllDynamicShortcuts();
                        } else {
                            List<ShortcutInfo> shortcuts = null;

                            // If reading the current shortcuts fails, an empty list is used, so
                            // every cup is added as new and nothing is removed.
                            try {
                                shortcuts = shortcutManager.getDynamicShortcuts();
                            } catch (Exception ignore) {
                                shortcuts = new ArrayList<>();
                            }
                            boolean found = false;
                            ArrayList<String> toRemove = new ArrayList<>();
                            // Shortcut ids equal cup ids; a current shortcut whose id matches no
                            // chosen cup is removed.
                            if (shortcuts.size() > 0) {
                                for (ShortcutInfo info : shortcuts) {
                                    found = false;
                                    for (Cup cup : cups) {
                                        if (TextUtils.equals(info.getId(), cup.getId())) {
                                            found = true;
                                        }
                                    }
                                    if (!found) {
                                        toRemove.add(info.getId());
                                    }
                                }
                            }
                            shortcutManager.removeDynamicShortcuts(toRemove);
                            ArrayList<ShortcutInfo> toAdd = new ArrayList<>();
                            ArrayList<ShortcutInfo> toUpdate = new ArrayList<>();
                            // Each chosen cup gets a freshly built shortcut; found decides whether
                            // it is added as new or replaces an existing one.
                            for (Cup cup : cups) {
                                found = false;
                                for (ShortcutInfo info : shortcuts) {
                                    if (TextUtils.equals(info.getId(), cup.getId())) {
                                        found = true;
                                    }
                                }
                                // Both labels are the cup's amount formatted in the session's
                                // units.
                                final String cupLabel =
                                        new AmountFormatter(
                                                appSession.getUnitSystem())
                                                .format(Cup.getAmountSafely(
                                                        cup,
                                                        appSession.getUnitSystem()
                                                ));
                                ShortcutSupport.check();
                                final ShortcutInfo.Builder builder =
                                        ShortcutBuilders.newBuilder(context, cup.getId())
                                                .setShortLabel(cupLabel)
                                                .setLongLabel(cupLabel)
                                                .setActivity(new ComponentName(
                                                        context,
                                                        SplashActivity.class
                                                ));
                                // Tapping the shortcut opens the main activity with caller 121,
                                // the current time and the cup id, and the extra "shortcut" marks
                                // where the launch came from.
                                final Intent shortIntent = MainActivity.createLaunchIntent(
                                        context,
                                        121,
                                        System.currentTimeMillis(),
                                        false,
                                        cup.getId());
                                shortIntent.putExtra("shortcut", true);

                                builder.setIntent(
                                        shortIntent
                                );

                                final UnitSystem iconUnitSystem = appSession.getUnitSystem();
                                // Icons are loaded into the session before the cup drawable is
                                // requested.
                                appSession.loadIcons();
                                final Drawable icon = CupDrawables.forCup(
                                        context,
                                        cup,
                                        iconUnitSystem,
                                        true
                                );
                                // A cup without a drawable still gets a shortcut, just without an
                                // icon.
                                if (icon != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // Adaptive icon: a dark square filled edge to edge, with
                                        // the drawable centred at its intrinsic size. For example,
                                        // a 108 px bitmap and a 48 px drawable give bounds 30,30
                                        // to 78,78.
                                        int adaptiveIconSize = context.getResources().getDimensionPixelSize(2131165266);

                                        Bitmap adaptiveIconBitmap = Bitmap.createBitmap(adaptiveIconSize, adaptiveIconSize, Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(adaptiveIconBitmap);
                                        Paint paint = new Paint();
                                        paint.setStyle(Paint.Style.FILL);
                                        paint.setColor(0xff15171c);
                                        canvas.drawRect(0, 0, adaptiveIconSize, adaptiveIconSize, paint);

                                        int iconHeight = (int) (icon.getIntrinsicHeight() * 1.0f);
                                        int iconWidth = (int) (icon.getIntrinsicWidth() * 1.0f);
                                        int l = (int) ((adaptiveIconSize - iconWidth) / 2f);
                                        int t = (int) ((adaptiveIconSize - iconHeight) / 2f);
                                        int r = l + iconWidth;
                                        int b = t + iconHeight;
                                        icon.setBounds(l, t, r, b);
                                        icon.draw(canvas);
                                        IconApplier.applyIcon(
                                            builder,
                                            Icon.createWithAdaptiveBitmap(
                                            adaptiveIconBitmap)
                                        );
                                    } else {
                                        // Legacy icon: a dark circle of imageSize diameter centred
                                        // on a square bitmap, with the drawable at 70% of its
                                        // intrinsic size. For example, a 96 px bitmap and a 48 px
                                        // drawable give 33 px, placed from 31 to 64 on both axes.
                                        int imageSize = context.getResources().getDimensionPixelSize(2131166181);


                                        int backgroundDiameter = context.getResources().getDimensionPixelSize(2131166182);
                                        Bitmap legacyIconBitmap = Bitmap.createBitmap(backgroundDiameter, backgroundDiameter, Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(legacyIconBitmap);
                                        Paint paint = new Paint();
                                        paint.setStyle(Paint.Style.FILL);
                                        paint.setColor(0xff15171c);
                                        float cx = backgroundDiameter / 2f;
                                        float cy = backgroundDiameter / 2f;
                                        canvas.drawCircle(cx, cy, imageSize / 2f, paint);
                                        int iconHeight = (int) (icon.getIntrinsicHeight() * 0.7f);
                                        int iconWidth = (int) (icon.getIntrinsicWidth() * 0.7f);
                                        int l = (int) ((backgroundDiameter - iconWidth) / 2f);
                                        int t = (int) ((backgroundDiameter - iconHeight) / 2f);
                                        int r = l + iconWidth;
                                        int b = t + iconHeight;
                                        icon.setBounds(l, t, r, b);
                                        icon.draw(canvas);
                                        IconApplier.applyIcon(
                                                builder,
                                                Icon.createWithBitmap(legacyIconBitmap)
                                        );
                                    }
                                }
                                // Cups that already had a shortcut are updated in place, and the
                                // others are added.
                                if (!found) {
                                    toAdd.add(builder.build());
                                } else {
                                    toUpdate.add(builder.build());
                                }
                            }
                            shortcuts.size();
                            cups.size();
                            toAdd.size();
                            toUpdate.size();
                            toRemove.size();
                            // Additions go in before updates; both lists exclude the shortcuts
                            // removed earlier.
                            ShortcutAdder.addDynamicShortcuts(shortcutManager, toAdd);
                            ShortcutUpdater.updateShortcuts(shortcutManager, toUpdate);
                    }
                }
            }
        }

    }


    /**
     * Holds a new Intent and writes a drink log's fields into it under the keys drinkLogFromIntent
     * reads back.
     */
    public static final class ExtrasFiller {
        public final Intent intent;
        public ExtrasFiller() {
            intent = new Intent();
        }

        /**
         * A null entry leaves the intent without entry extras, so a later drinkLogFromIntent gets
         * all its defaults. Amount and max amount are written in the given unit system.
         */
        public final void putDrinkLogExtras(WaterIntake drinkLog, UnitSystem unitSystem) {
            if (drinkLog == null) {
                return;
            }
            intent.putExtra("drinklogcrud.drinklog.id", drinkLog.getId());
            intent.putExtra("drinklogcrud.drinklog.cuptypeid",
                    WaterIntake.getCupTypeIdSafely(drinkLog, unitSystem));
            intent.putExtra("drinklogcrud.drinklog.themeid",
                    WaterIntake.getCupThemeIdSafely(drinkLog));
            intent.putExtra("drinklogcrud.drinklog.amount",
                    WaterIntake.getAmountOrFallback(drinkLog, unitSystem, 0));
            intent.putExtra("drinklogcrud.drinklog.maxamount",
                    WaterIntake.getMaxAmountSafely(drinkLog, unitSystem));
            intent.putExtra("drinklogcrud.drinklog.hydrationfactor",
                    WaterIntake.getHydrationFactorSafely(drinkLog));
            intent.putExtra("drinklogcrud.drinklog.color",
                    WaterIntake.getColorSafely(drinkLog));
            intent.putExtra("drinklogcrud.drinklog.title", drinkLog.getTitle());
            // A missing intake time is written as the same sentinel drinkLogFromIntent uses as its
            // default.
            intent.putExtra("drinklogcrud.drinklog.intaketime",
                    WaterIntake.getIntakeTimeSafely(drinkLog, -5364666000000L));
            // The source partner, the partner result and the per-partner send states travel with
            // the entry so a later delete can reach partners that are not connected then.
            intent.putExtra("drinklogcrud.drinklog.frompartnerconnection",
                    drinkLog.getFromPartnerConnection());
            PartnerConnections.putPartnerResultExtras(
                    intent,
                    drinkLog.getPartnerConnectionResult()
            );
            PartnerConnections.putPartnerSendStatesExtras(
                    intent,
                    drinkLog.getPartnerConnectionSendState()
            );
        }
    }
    /**
     * Signalled when a run ends, whether the work completed, failed, or was rejected by start2
     * before it began.
     */
    public interface Callback {
        void onDone();
    }

}
