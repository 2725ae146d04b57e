/*
 * Drives one sync run over a set of partner connections through a chain of asynchronous steps that
 * share a SyncState and a few flags. start opens the connections. Each per-partner phase keeps a
 * Stack of partner ids that is filled on first use and reset to null once empty, at which point
 * the next step begins. Listener and timer steps read the profile, day totals, goals and targets,
 * and startHandlerSync moves the last step onto a worker thread. stop ends the run on finish or
 * failure.
 */
package bratevel;

import app.factory.RefPaths;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.valrato.water.alarm.data.realtimedatabase.entities.UserData;
import com.valrato.water.alarm.data.realtimedatabase.entities.ValueChange;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import com.google.firebase.database.Query;
import com.google.firebase.database.DatabaseReference;

import queries.TargetQuery;

import remote.RemoteLogger;

import dates.DateFormats;

import listeners.DrinksObserver;

import prefs.PreferenceReader;

import achievements.AchievementState;

public final class SyncManager {

    public interface SyncCallback {
        void onSyncComplete(Object arguments, ArrayList drinks, ArrayList entries);
    }

    /**
     * Per-run data, built fresh by each start. Listeners and tasks write their results here and
     * read user and settings from it.
     */
    public static final class SyncState {

        public final ArrayList partnerList;
        public final DateTime startDate;
        public final Object syncArgs;
        public final WeakReference<Context> contextRef;
        public final HashMap<String, PartnerConnection> partners;
        public final HashMap<String, List<ValueChange>> partnerDrinks;
        public final HashMap<String, HashMap<String, String>> profileDrinks;
        public final ArrayList<WaterIntake> entryList;
        public final HashMap<String, HashMap<String, String>> profileEntries;
        public final ArrayList<WaterIntake> pendingEntries;

        public ArrayList<WaterIntake> pendingList;
        public FirebaseUser user;
        public AchievementState settings;
        public long totalIntake = 0L;
        public UserData profile;
        public Integer goalValue = null;
        public Long trackedTime = null;
        public SyncCallback callback;

        public SyncState(Context context,
                         long startDate,
                         Object syncArgs,
                         HashMap<String, PartnerConnection> partners,
                         SyncCallback callback) {

            // Only the application context is kept, and weakly, so the run does not hold it alive.
            // Once it is collected, stop posts no completion.
            this.contextRef = new WeakReference<>(context.getApplicationContext());
            this.startDate = new DateTime(startDate);
            this.syncArgs = syncArgs;
            this.partners = partners;
            this.callback = callback;

            partnerList = new ArrayList<>();
            new ArrayList<>();
            partnerDrinks = new HashMap<>();
            profileDrinks = new HashMap<>();
            entryList = new ArrayList<>();
            profileEntries = new HashMap<>();
            pendingEntries = new ArrayList<>();
            pendingList = new ArrayList<>();
        }

        /**
         * The pending stacks are filled from partners.keySet, so their ids are found unless the
         * map changes during the run. An unknown id throws IllegalArgumentException.
         */
        public final PartnerConnection getPartner(String id) {
            PartnerConnection connection = partners.get(id);
            if (connection == null) {
                throw new IllegalArgumentException(
                        RefPaths.concat(
                                "partner id can not be ", id));
            }
            return connection;
        }
    }

    /**
     * Holds at most one fallback task at a time: startTrackingSync and startGoalsSync replace it,
     * and cancelListeners cancels it.
     */
    public Timer timer = null;
    public AuthListener authListener = null;

    public GoalsListener goalsListener = null;
    public SummaryListener trackingListener = null;

    public FirebaseAuth auth = null;
    public DatabaseReference drinksRef = null, entriesRef = null;
    public Query targetRef = null;

    public DatabaseReference profileRef =
            null,
            transactionsRef =
                    null,
            trackingRef =
                    null,
            goalsRef =
                    null;
    public UserDrinksListener userDrinksListener =
            null;
    public EntryChangeListener entryChangeListener =
            null;
    public PartnerDataListener drinksListener =
            null;
    public DayDrinksListener transactionsListener =
            null;
    public EntryChangeCollector transactionsCollector =
            null;
    public ProfileListener profileListener =
            null;
    public TargetValueListener targetListener =
            null;
    public DrinksObserver drinksObserver =
            null;
    public TargetChildListener targetCancelListener =
            null;
    public SyncState syncState = null;

    /**
     * Work lists for the per-partner phases. Null means a phase has not started, so its next call
     * refills it from partners.keySet, and start resets all four to null.
     */
    public Stack<String> pendingPartnerIds = null, pendingTargetIds =
            null,
            pendingDrinkDays =
                    null,
            pendingRecordIds =
                    null;

    public Looper looper = null;
    /**
     * When true, tracking and goals reads also arm a one-second fallback timer, and target reads
     * use a child listener instead of a value listener.
     */
    public boolean useTimer = true;
    /**
     * Set to true only by cancel and cleared by start. Most steps check it first and return early
     * when it is set.
     */
    public boolean cancelled = false;
    /**
     * Turns true when syncEntries finishes its first full pass. It decides whether partner maps go
     * to profileDrinks or profileEntries.
     */
    public boolean initialized = false;
    public boolean synced = false;
    public boolean running = false;

    public SyncManager() {
    }

    /**
     * The callback is cleared first so that stop posts no completion for a cancelled run, and the
     * cancelled flag makes steps still in flight return early.
     */
    public final void cancel() {
        cancelled = true;
        if (syncState != null) {
            syncState.callback = null;
        }
        stop();
    }

    /**
     * First phase: each call pops one partner and asks it to resolve, passing a
     * ResolutionResponder for this manager. Example: with partners A and B, the first two calls
     * each start one resolution. The third finds the stack empty, resets it and moves on to
     * syncProfiles.
     */
    public final void processNextPartner() {
        if (cancelled) {
            return;
        }
        if (pendingPartnerIds == null) {
            pendingPartnerIds = new Stack<>();
            pendingPartnerIds.addAll(syncState.partners.keySet());
        }
        if (!pendingPartnerIds.isEmpty()) {
            String pendingPartnerId = pendingPartnerIds.pop();
            syncState.getPartner(pendingPartnerId).needsResolution(new ResolutionResponder(this));
            return;
        }
        pendingPartnerIds = null;
        syncProfiles();
    }

    /**
     * Ends a run after success or failure. It detaches listeners, quits the worker looper and
     * destroys every connection. It posts SwitchRunnable kind 0 to the main looper while a
     * callback and a live context remain, then clears running so start may be called again.
     */
    public final void stop() {

        cancelListeners();
        if (looper != null) {
            looper.quit();
        }
        if (syncState != null) {

            for (final PartnerConnection connection : syncState.partners.values()) {
                connection.destroy();
            }

            if (syncState.callback != null) {
                if (syncState.contextRef.get() != null) {
                    final Context ctx = syncState.contextRef.get();
                    if (ctx != null) {
                        new Handler(
                                ctx.
                                        getMainLooper())
                                .post(new SwitchRunnable(this, 0));
                    }
                }
            }
        }
        running = false;
    }

    /**
     * Second phase: one partner initialize per call, answered through a CallbackAdapter. After the
     * last one, listeners are detached and an AuthListener is added to FirebaseAuth, which reports
     * the current auth state once attached.
     */
    public final void syncProfiles() {
        if (cancelled) {
            return;
        }
        if (pendingTargetIds == null) {
            pendingTargetIds = new Stack<>();
            pendingTargetIds.addAll(syncState.partners.keySet());
        }
        if (!pendingTargetIds.isEmpty()) {
            final String partnerId = pendingTargetIds.pop();
            final DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
            formatter.print(syncState.startDate);
            syncState.getPartner(partnerId).initialize(new CallbackAdapter(this, 0));
            return;
        }
        pendingTargetIds = null;
        cancelListeners();
        if (cancelled) {
            return;
        }
        auth = FirebaseAuth.getInstance();
        authListener = new AuthListener(this);
        auth.addAuthStateListener(authListener);
    }

    /**
     * Entry-record phase, reached from syncDrinkDays, ProfileListener and the filing of partner
     * maps. While ids remain, it requests an id token and leaves the rest to RecordsTokenListener.
     * This method only checks that ids remain and does not pop one.
     */
    public final void syncEntries() {
        cancelListeners();
        if (cancelled) {
            return;
        }

        if (pendingRecordIds == null) {
            pendingRecordIds = new Stack<String>();
            pendingRecordIds.addAll(syncState.partners.keySet());
        }
        if (!pendingRecordIds.isEmpty()) {
            final FirebaseUser user = syncState.user;
            user.getIdToken(false)
                    .addOnCompleteListener(new RecordsTokenListener(this, 0));
            return;
        }

        pendingRecordIds = null;
        cancelListeners();
        if (cancelled) {
            return;
        }
        // From here on, partner maps are filed in profileEntries instead of profileDrinks.
        if (!initialized) {
            initialized = true;
        }
        FirebaseUser user = syncState.user;
        // Passing false lets the token come from cache. CompletionTokenListener runs whether the
        // task succeeds or fails.
        user.getIdToken(false)
                .addOnCompleteListener(
                        new CompletionTokenListener(this, 0));
    }

    /**
     * Detaches every listener the manager holds and cancels the timer. Refs and listener fields
     * are left set, so repeated calls detach the same listeners again. Most steps call this first,
     * so only the current step's listener stays attached.
     */
    public final void cancelListeners() {

        if (timer != null) {
            // A cancelled Timer takes no new tasks, which is why the fallback steps build a new
            // Timer each time.
            timer.cancel();
            timer.purge();
        }

        if (auth != null) {
            if (authListener != null) {
                auth.removeAuthStateListener(
                        authListener);
            }
        }

        if (profileRef != null) {
            if (profileListener != null) {
                profileRef.removeEventListener(
                        profileListener);
            }
        }

        if (drinksRef != null) {
            if (drinksListener != null) {
                drinksRef.removeEventListener(
                        drinksListener);
            }
            if (drinksObserver != null) {
                drinksRef.removeEventListener(
                        drinksObserver);
            }
        }

        if (entriesRef != null) {
            if (userDrinksListener != null) {
                entriesRef.removeEventListener(
                        userDrinksListener);
            }
            if (entryChangeListener != null) {
                entriesRef.removeEventListener(
                        entryChangeListener);
            }
        }

        if (transactionsRef != null) {
            if (transactionsListener != null) {
                transactionsRef.removeEventListener(
                        transactionsListener);
            }
            if (transactionsCollector != null) {
                transactionsRef.removeEventListener(
                        transactionsCollector);
            }
        }

        if (trackingRef != null) {
            if (trackingListener != null) {
                trackingRef.removeEventListener(
                        trackingListener);
            }
        }

        if (goalsRef != null) {
            if (goalsListener != null) {
                goalsRef.removeEventListener(
                        goalsListener);
            }
        }

        if (targetRef != null) {
            if (targetListener != null) {
                targetRef.removeEventListener(
                        targetListener);
            }
            if (targetCancelListener != null) {
                targetRef.removeEventListener(
                        targetCancelListener);
            }
        }
    }

    /**
     * Drinks phase: each call requests one partner's drinks for the settings day through a
     * DrinksResultSink, so settings must already be set, as ProfileListener does. When the stack
     * is empty, the run moves on to syncEntries.
     */
    public final void syncDrinkDays() {

        final DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
        formatter.print(syncState.startDate);

        if (cancelled) {
            return;
        }
        if (pendingDrinkDays == null) {
            pendingDrinkDays = new Stack<>();
            pendingDrinkDays.addAll(syncState.partners.keySet());
        }
        if (!pendingDrinkDays.isEmpty()) {

            final String partnerId = pendingDrinkDays.pop();

            final DateTimeFormatter formatter2 = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
            formatter2.print(syncState.startDate);

            syncState.getPartner(partnerId).requestDrinksOfDay(syncState.settings, new DrinksResultSink(this, 0));
            return;
        }

        pendingDrinkDays = null;

        final DateTimeFormatter formatter2 = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
        formatter2.print(syncState.startDate);

        syncEntries();
    }

    /**
     * Entry point. It throws if a run is already in progress. Otherwise it resets flags and
     * stacks, opens a connection for each partner with any transaction type supported and enabled
     * in settings, and begins with processNextPartner.
     */
    public final void start(Context context,
                            ArrayList<PartnerInfo> partnerList,
                            long startDate,
                            Object syncArgs,
                            SyncCallback callback) {

        if (running) {
            throw new RuntimeException(
                    "startSync - not possible to start the same sync twice!");
        }

        running = true;
        cancelled = initialized = synced = false;
        pendingPartnerIds = pendingTargetIds = pendingDrinkDays = pendingRecordIds = null;

        final DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
        formatter.print(startDate);

        final HashMap<String, PartnerConnection> connections = new HashMap<>();

        for (final PartnerInfo partner : partnerList) {
            if (partner.isAnyTransactionTypeSupportedAndEnabledInSettings(context)) {
                final PartnerConnection connection =
                        PartnerConnections.createConnection(context,
                                partner.getUniqueId());
                // Connections are keyed by unique id, so partners that share an id leave only the
                // last one in the map.
                connections.put(partner.getUniqueId(), connection);
            }
        }

        syncState =
                new SyncState(context, startDate, syncArgs, connections, callback);

        // With no eligible partner, the run stops at once, and stop still posts the completion
        // while a callback and a context are present.
        if (connections.size() <= 0) {
            stop();
            return;
        }

        processNextPartner();
    }

    /**
     * Target step, called from ActionDispatcher kind 0 among other places. It clears trackedTime
     * and listens on the "trgt-i" query for the settings day. useTimer picks a child listener,
     * otherwise a value listener is used. User and settings must be set.
     */
    public static void startTargetSync(SyncManager mgr) {

        mgr.cancelListeners();
        if (mgr.cancelled) {
            return;
        }
        mgr.cancelListeners();
        if (mgr.cancelled) {
            return;
        }

        mgr.syncState.trackedTime = null;

        final Query achievementTarget =
                PreferenceReader.reference(mgr.syncState.user, "trgt-i");

        final Query query =
                TargetQuery.forDay(mgr.syncState.settings.day, achievementTarget);

        mgr.targetRef = query;

        if (mgr.useTimer) {

            mgr.targetCancelListener = new TargetChildListener(mgr);
            mgr.targetRef.addChildEventListener(mgr.targetCancelListener);

        } else {

            mgr.targetRef.addValueEventListener(mgr.targetListener = new TargetValueListener(mgr));
        }
    }

    /**
     * Tracking step: reads the day total from drnk-i/<day key> through a SummaryListener. With
     * useTimer set, a TrackingSyncTask is also scheduled for 1000 ms. Both paths lead to
     * startHandlerSync, and whichever runs first calls cancelListeners, which stops the other.
     */
    public static void startTrackingSync(SyncManager mgr) {

        mgr.cancelListeners();
        if (mgr.cancelled) {
            return;
        }
        mgr.cancelListeners();
        if (mgr.cancelled) {
            return;
        }

        // Reset so that, if the timer path runs first, the run goes on with a total of 0 rather
        // than an older value.
        mgr.syncState.totalIntake = 0L;

        final FirebaseUser user = mgr.syncState.user;
        final DateTime date = mgr.syncState.settings.day;

        mgr.trackingRef =
                RemoteLogger.userRef(user)
                        .child(
                                "drnk-i")
                        .child(
                                DateFormats.toDayKey(
                                        date));

        mgr.trackingListener =
                new SummaryListener(mgr);

        if (mgr.useTimer) {
            Timer timer = mgr.timer;
            if (timer != null) {
                mgr.timer.cancel();
            }
            mgr.timer = new Timer();
            mgr.timer.schedule(
                    new TrackingSyncTask(mgr), 1000L);
        }
        mgr.trackingRef.addValueEventListener(mgr.trackingListener);
    }

    /**
     * Goals step: clears goalValue and reads avmt-gls/<day key> through a GoalsListener, with a
     * GoalsSyncTask fallback after 1000 ms when useTimer is set. User and settings must be set.
     */
    public static void startGoalsSync(SyncManager mgr) {

        mgr.cancelListeners();
        if (mgr.cancelled) {
            return;
        }
        mgr.cancelListeners();
        if (mgr.cancelled) {
            return;
        }
        mgr.syncState.goalValue = null;

        final FirebaseUser user = mgr.syncState.user;
        final String dayKey =
                DateFormats.toDayKey(mgr.syncState.settings.day);

        mgr.goalsRef =
                RemoteLogger.userRef(user)
                        .child(
                                "avmt-gls")
                        .child(
                                dayKey);

        mgr.goalsListener = new GoalsListener(mgr);
        if (mgr.useTimer) {
            if (mgr.timer != null) {
                mgr.timer.cancel();
            }

            mgr.timer = new Timer();
            mgr.timer.schedule(new GoalsSyncTask(mgr),
                    1000L);
        }
        mgr.goalsRef.addValueEventListener(mgr.goalsListener);
    }

    /**
     * Last step: starts a worker HandlerThread and sends one message carrying syncState to a
     * BrateVelHandler on its looper, so that work runs off the main thread. stop later quits this
     * looper.
     */
    public static void startHandlerSync(SyncManager mgr) {

        mgr.cancelListeners();
        if (mgr.cancelled) {
            return;
        }

        final HandlerThread thread =
                new HandlerThread("PartnerConnectionSync");
        thread.start();
        // getLooper blocks until the new thread has prepared its looper.
        mgr.looper = thread.getLooper();

        final Handler handler = new BrateVelHandler(mgr, mgr.looper);
        final Message message = handler.obtainMessage();

        message.obj = mgr.syncState;
        handler.sendMessage(message);
    }
}
