package app.handlers;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;
import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.valrato.water.alarm.data.realtimedatabase.entities.NursingState;
import com.valrato.water.alarm.data.realtimedatabase.entities.PregnancyState;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserData;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import dates.DateFormats;
import drinks.DrinkCatalog;
import grouping.DataGrouping;
import parsers.DailyRecordReader;
import parsers.DayLifestyleReader;
import parsers.DrinkLogReader;
import parsers.NursingStateReader;
import parsers.PregnancyStateReader;
import parsers.WeatherReader;
import prefs.PreferenceReader;
import queries.TargetQuery;
import remote.RemoteLogger;
import units.UnitSystem;

/**
 * What is loaded for the signed-in user from users/&lt;uid&gt;: prf (profile, flags, notification
 * and reminder settings), cps, the newest trgt/wgt/wtr/lfstl/prgnc/nrsg entries on or before
 * today, today's drnk and drnk-i and avmt-gls, and the oldest trgt day. Value listeners load it
 * when the session starts, it counts as loaded once all first answers came, and they keep it up
 * to date; "today" moves on at midnight. AppState holds the current session.
 */
public final class AppSession {

    /** Diary page position of today (the pager's last page). */
    public static final int TODAY_POSITION = 1999;

    /** The session itself, under the names its callers reach it by. */
    public final AppSession session = this, state = this, settings = this, holder = this,
            auth = this, user = this;
    /** AppState's listeners by key. */
    public final Map<String, AuthStateListener> cache = AppState.LISTENERS;
    /** Guards changes of the data below. */
    public final Object lock = new Object();
    /**
     * Fixed for the session's life; another signed-in user gets a new session.
     */
    public final FirebaseUser firebaseUser;

    /** prf: profile, flags, notification (noti) and reminder (rmdr) settings, purchases. */
    public volatile UserData userData;
    /** cps: the user's cups by id. */
    public volatile HashMap<String, Cup> cups = new HashMap<>();
    public volatile DailyRecord latestTarget;
    public volatile DrinkLog lastWeight;
    public volatile WeatherData latestWeather;
    public volatile DayLifestyle latestLifestyle;
    public volatile PregnancyState pregnancy;
    public volatile NursingState nursing;
    /** drnk-i/&lt;today&gt;: today's total with hydration factors; 0 when none is stored. */
    public volatile long intake;
    /** drnk/&lt;today&gt;: today's drinks by id; null until loaded. */
    public volatile HashMap<String, WaterIntake> dayLog;
    /** avmt-gls/&lt;today&gt;: the goal count stored when today's goal was reached, else null. */
    public volatile Integer achievements;
    /** Id of a drink the user just created, not yet counted as a manual drink input. */
    public volatile String pendingManualDrinkInput;
    /** Set when the cups change; a screen that built its cup list clears it. */
    public volatile boolean refreshNeeded;
    /** Set when this session was left (sign-out or another user), so its screens restart. */
    public volatile boolean isRestored;

    /** Day of the oldest trgt entry (the user's first day), or null when there is none. */
    volatile boolean loaded;
    /**
     * Set only by close; once set, answers that still arrive are dropped.
     */
    private volatile boolean closed;
    /**
     * nodes holds prf and cps and is attached once. dayNodes is attached again on each new day.
     */
    private final List<Node> nodes = new ArrayList<>();
    private final List<Node> dayNodes = new ArrayList<>();
    /**
     * One Runnable instance, so cancel(nextDay) removes exactly the move posted earlier. A new
     * lambda each time could not be cancelled.
     */
    private final Runnable nextDay = this::attachDayNodes;

    /** Starts loading the user's data. */
    AppSession(FirebaseUser firebaseUser) {
        this.firebaseUser = firebaseUser;
        DatabaseReference root = RemoteLogger.userRef(firebaseUser);
        // When prf is absent, getValue gives null and every getter below returns null.
        attach(nodes, root.child("prf"), s -> userData = s.getValue(UserData.class));
        attach(nodes, root.child("cps"), s -> {
            // A new map is filled and swapped in whole, so readers of cups never see half a list.
            // Null children are skipped.
            HashMap<String, Cup> read = new HashMap<>();
            for (DataSnapshot child : s.getChildren()) {
                Cup cup = child.getValue(Cup.class);
                if (cup != null) {
                    read.put(child.getKey(), cup.withId(child.getKey()));
                }
            }
            cups = read;
            // Set on every cps answer, the first one included, even when nothing differs.
            refreshNeeded = true;
        });
        // Day nodes are attached after the others; checkLoaded waits for both lists.
        attachDayNodes();
    }

    /** The session of the signed-in user, as {@link AppState#getInstance()}. */
    public static AppSession getInstance() {
        return AppState.getInstance();
    }

    /** Reads one answer of a node into the session. */
    private interface Reader {
        void read(DataSnapshot snapshot);
    }

    /** A node's value listener: its first answer counts towards loading, later ones are changes. */
    private final class Node implements ValueEventListener {
        final Query query;
        final Reader reader;
        boolean answered;

        Node(Query query, Reader reader) {
            this.query = query;
            this.reader = reader;
        }

        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // After close, late answers are dropped, so a left session neither overwrites data nor
            // notifies listeners.
            if (closed) {
                return;
            }
            // Readers run under lock so they do not interleave with the read-modify-write of
            // intake and dayLog in addIntake and removeDrink.
            synchronized (lock) {
                reader.read(snapshot);
            }
            boolean first = !answered;
            answered = true;
            // Run on every answer, before loading too, so parts already holds prf's values and the
            // first change after loading reports only what differs.
            List<DataSnapshot> changedParts = changedParts(snapshot);
            // Once loaded, each answer is reported, followed by each changed prf part under its
            // own key. Before that, only a node's first answer counts, and only towards
            // checkLoaded.
            if (loaded) {
                AppState.dataChanged(AppSession.this, snapshot);
                for (DataSnapshot part : changedParts) {
                    AppState.dataChanged(AppSession.this, part);
                }
            } else if (first) {
                checkLoaded();
            }
        }

        /** The last values of prf's parts (prof, rmdr, noti, flg, ...). */
        private final Map<String, Object> parts = new HashMap<>();

        /** The parts of prf whose value changed: listeners hear them under their own keys too. */
        private List<DataSnapshot> changedParts(DataSnapshot snapshot) {
            List<DataSnapshot> changed = new ArrayList<>();
            if ("prf".equals(snapshot.getKey())) {
                for (DataSnapshot part : snapshot.getChildren()) {
                    Object value = part.getValue();
                    // put returns the previous value (null for a new part), so a new part counts
                    // as changed and an equal value is not reported. A part removed from prf is
                    // never reported.
                    if (!Objects.equals(value, parts.put(part.getKey(), value))) {
                        changed.add(part);
                    }
                }
            }
            return changed;
        }

        /** A failed read counts as answered, with nothing read. */
        @Override
        public void onCancelled(DatabaseError error) {
            // Only a node's first outcome counts. After a failure its field keeps its earlier
            // value, or null.
            if (!answered) {
                answered = true;
                checkLoaded();
            }
        }
    }

    private void attach(List<Node> into, Query query, Reader reader) {
        Node node = new Node(query, reader);
        into.add(node);
        // The listener answers once with the current value and again on each change, until detach
        // removes it.
        query.addValueEventListener(node);
    }

    private void detach(List<Node> from) {
        for (Node node : from) {
            node.query.removeEventListener(node);
        }
        // Cleared so checkLoaded and the next attach never see removed nodes.
        from.clear();
    }

    /** (Re)attaches the nodes read for today and schedules the move to the next day. */
    private void attachDayNodes() {
        // A day move that fires after close does nothing.
        if (closed) {
            return;
        }
        // Yesterday's listeners are removed before today's are attached, so their answers stop
        // arriving.
        detach(dayNodes);
        // Midnight in the default zone: day keys move at local midnight.
        DateTime today = new DateTime().withTimeAtStartOfDay();
        String dayKey = DateFormats.dayKey(today);
        DatabaseReference root = RemoteLogger.userRef(firebaseUser);
        // Each of these reads the entry in force today, the latest one on or before it.
        attach(dayNodes, TargetQuery.forDay(today, PreferenceReader.reference(firebaseUser, "trgt")),
                s -> latestTarget = DailyRecordReader.parse(s));
        attach(dayNodes, TargetQuery.forDay(today, PreferenceReader.reference(firebaseUser, "wgt")),
                s -> lastWeight = DrinkLogReader.parse(s));
        attach(dayNodes, TargetQuery.forDay(today, PreferenceReader.reference(firebaseUser, "wtr")),
                s -> latestWeather = WeatherReader.parse(s));
        attach(dayNodes, TargetQuery.forDay(today, PreferenceReader.reference(firebaseUser, "lfstl")),
                s -> latestLifestyle = DayLifestyleReader.parse(s));
        attach(dayNodes, TargetQuery.forDay(today, PreferenceReader.reference(firebaseUser, "prgnc")),
                s -> pregnancy = PregnancyStateReader.parse(s));
        attach(dayNodes, TargetQuery.forDay(today, PreferenceReader.reference(firebaseUser, "nrsg")),
                s -> nursing = NursingStateReader.parse(s));
        attach(dayNodes, root.child("drnk-i").child(dayKey), s -> {
            Long total = s.getValue(Long.class);
            // A missing day total reads as 0, never null.
            intake = total == null ? 0L : total;
        });
        attach(dayNodes, root.child("drnk").child(dayKey), s -> {
            HashMap<String, WaterIntake> read = new HashMap<>();
            for (DataSnapshot child : s.getChildren()) {
                WaterIntake drink = child.getValue(WaterIntake.class);
                if (drink != null) {
                    read.put(child.getKey(), drink.withId(child.getKey()));
                }
            }
            dayLog = read;
        });
        // Stays null when nothing is stored for today.
        attach(dayNodes, root.child("avmt-gls").child(dayKey), s -> achievements = s.getValue(Integer.class));
        AppState.cancel(nextDay);
        // Worked example: at 22:00 the move is posted about 7,200,000 ms (two hours) ahead. The
        // new day nodes start unanswered, but loaded is already true, so loading is not reported
        // again.
        AppState.postDelayed(nextDay, today.plusDays(1).getMillis() - System.currentTimeMillis());
    }

    private void checkLoaded() {
        // loaded is never cleared, so sessionLoaded is called at most once per session.
        if (loaded || closed) {
            return;
        }
        for (Node node : nodes) {
            if (!node.answered) {
                return;
            }
        }
        for (Node node : dayNodes) {
            if (!node.answered) {
                return;
            }
        }
        loaded = true;
        AppState.sessionLoaded(this);
    }

    /** Stops listening; the session's user signed out or another one signed in. */
    void close() {
        // closed goes first so answers that arrive while listeners are removed are dropped.
        closed = true;
        // Tells screens still holding this session that they must restart.
        isRestored = true;
        AppState.cancel(nextDay);
        detach(nodes);
        detach(dayNodes);
    }

    // ---- units and profile

    /** The unit system of the profile. */
    public UnitSystem getUnitSystem() {
        return UserProfile.getUnitTypeSafely(getProfile());
    }

    /** Same as {@link #getUnitSystem()}. */
    public UnitSystem unitSystem() {
        return getUnitSystem();
    }

    /** Same as {@link #getUnitSystem()}. */
    public UnitSystem getUnitType() {
        return getUnitSystem();
    }

    /** Same as {@link #getUnitSystem()}. */
    public UnitSystem getUnits() {
        return getUnitSystem();
    }

    /** Same as {@link #getUnitSystem()}. */
    public UnitSystem getSettings() {
        return getUnitSystem();
    }

    /** prf/prof, or null. */
    public UserProfile getProfile() {
        UserData data = userData;
        return data == null ? null : data.getProfile();
    }

    /** Same as {@link #getProfile()}. */
    public UserProfile profile() {
        return getProfile();
    }

    /** Same as {@link #getProfile()}. */
    public UserProfile userProfile() {
        return getProfile();
    }

    /** Same as {@link #getProfile()}. */
    public UserProfile getUserProfile() {
        return getProfile();
    }

    /** Whether the signed-in account is anonymous. */
    public boolean isAnonymous() {
        return firebaseUser.isAnonymous();
    }

    // ---- flags, notification and reminder settings

    /** prf/flg (team, achievement counts), or null. */
    public UserPreferences getPreferences() {
        UserData data = userData;
        return data == null ? null : data.getFlags();
    }

    /** Same as {@link #getPreferences()}. */
    public UserPreferences preferences() {
        return getPreferences();
    }

    /** Same as {@link #getPreferences()}. */
    public UserPreferences getFlags() {
        return getPreferences();
    }

    /** Same as {@link #getPreferences()}. */
    public UserPreferences getCurrentFlags() {
        return getPreferences();
    }

    /** Same as {@link #getPreferences()}. */
    public UserPreferences getTeam() {
        return getPreferences();
    }

    /** prf/noti (use, mute, vibration, LED, popup, actions, status), or null. */
    public ReminderSettings getReminderSettings() {
        UserData data = userData;
        return data == null ? null : data.getNotification();
    }

    /**
     * prf/rmdr (type, interval, reminding times by weekday, cup), or null; the diary's days are
     * built from it.
     */
    public ReminderSettings2 getReminderSettings2() {
        UserData data = userData;
        return data == null ? null : data.getReminder();
    }

    /** Same as {@link #getReminderSettings2()}. */
    public ReminderSettings2 reminderSettings() {
        return getReminderSettings2();
    }

    /** Same as {@link #getReminderSettings2()}. */
    public ReminderSettings2 getRemindingTimes() {
        return getReminderSettings2();
    }

    /** Same as {@link #getReminderSettings2()}. */
    public ReminderSettings2 getDiarySettings() {
        return getReminderSettings2();
    }

    /** Same as {@link #getReminderSettings2()}. */
    public ReminderSettings2 findReminder() {
        return getReminderSettings2();
    }

    /** Same as {@link #getReminderSettings2()}. */
    public ReminderSettings2 getReminder() {
        return getReminderSettings2();
    }

    /** Same as {@link #getReminderSettings2()}. */
    public ReminderSettings2 getUserId() {
        return getReminderSettings2();
    }

    /** Same as {@link #getReminderSettings2()}. */
    public ReminderSettings2 getCurrentDay() {
        return getReminderSettings2();
    }

    /** Same as {@link #getReminderSettings2()}. */
    public ReminderSettings2 getWeatherConfig() {
        return getReminderSettings2();
    }

    // ---- cups

    /** Id of the reminder's cup (prf/rmdr/cup), or null. */
    public String userId() {
        ReminderSettings2 reminder = getReminderSettings2();
        return reminder == null ? null : reminder.getDefaultCupSizeId();
    }

    /** The cup of the id, or null. */
    public Cup getCupSize(String cupId) {
        return cupId == null ? null : cups.get(cupId);
    }

    /** Same as {@link #getCupSize(String)}. */
    public Cup findCup(String cupId) {
        return getCupSize(cupId);
    }

    /** The reminder's cup, or null when it has none or the cup is gone. */
    public Cup getSmartCup() {
        return getCupSize(userId());
    }

    /** The cups in order of importance (Cup.getImportanceSort), at most count of them. */
    public ArrayList<Cup> getCups(int count) {
        return sorted(new ArrayList<>(cups.values()), count);
    }

    /** The favourite cups in order of importance, at most count of them. */
    public ArrayList<Cup> getShortcutCups(int count) {
        ArrayList<Cup> favourites = new ArrayList<>();
        for (Cup cup : cups.values()) {
            if (Cup.getIsFavoriteSafely(cup)) {
                favourites.add(cup);
            }
        }
        return sorted(favourites, count);
    }

    /** Makes sure the cup size table that cup icons are drawn from is loaded. */
    public void loadIcons() {
        DrinkCatalog.getInstance();
    }

    private ArrayList<Cup> sorted(ArrayList<Cup> list, int count) {
        final UnitSystem unitSystem = getUnitSystem();
        // Ordered by each cup's importance sort for the current unit system.
        Collections.sort(list, (a, b) -> Cup.getImportanceSort(a, unitSystem, null)
                .compareTo(Cup.getImportanceSort(b, unitSystem, null)));
        // Worked example: 5 cups with count 3 give the first 3 as a new list. A count of 0 or less
        // gives an empty list, and a count of at least the size returns the sorted list itself.
        return list.size() <= count ? list : new ArrayList<>(list.subList(0, Math.max(count, 0)));
    }

    // ---- amounts

    /** Today's target: the sum of the latest target, or the default target. */
    public long getGoal() {
        return DailyRecord.getSumAmountSafely(latestTarget, getUnitSystem());
    }

    /** Same as {@link #getGoal()}. */
    public long getTarget() {
        return getGoal();
    }

    /** Same as {@link #getGoal()}. */
    public long dailyTargetAmount() {
        return getGoal();
    }

    /** Same as {@link #getGoal()}, boxed. */
    public Long getConnectionSettings() {
        // Boxed from a long, so never null.
        return getGoal();
    }

    /** The default daily target of the unit system. */
    public long getDefaultTarget() {
        return DailyRecord.getDefaultDailyTargetNl(getUnitSystem());
    }

    /** Amount a smart reminder asks for: the reminder cup's amount, or the default cup amount. */
    public long getSmartReminderAmount() {
        return Cup.getAmountSafely(getSmartCup(), getUnitSystem());
    }

    /** Same as {@link #getSmartReminderAmount()}. */
    public long smartReminderAmount() {
        return getSmartReminderAmount();
    }

    // ---- premium features

    /** Whether the user has an active premium purchase. */
    public boolean isPremium() {
        return AppState.isPremium();
    }

    /**
     * Whether the reminder's cup actions log a drink directly (a premium feature); else they open
     * the app.
     */
    public boolean isCupFilled() {
        return isPremium();
    }

    /** Whether the weather part of the target is available (a premium feature). */
    public boolean isWeatherEnabled() {
        return isPremium();
    }

    /** Same as {@link #isWeatherEnabled()}. */
    public boolean canUpdateWeather() {
        return isWeatherEnabled();
    }

    /** Same as {@link #isWeatherEnabled()}. */
    public boolean hasWeather() {
        return isWeatherEnabled();
    }

    // ---- today's drinks, mirrored right after the app writes them

    /** Adds a drink of today, and its amount to today's total unless it is there already. */
    public void addIntake(WaterIntake drink) {
        synchronized (lock) {
            // Copied and swapped so a reader holding the old dayLog never sees it change.
            HashMap<String, WaterIntake> drinks = dayLog == null ? new HashMap<>() : new HashMap<>(dayLog);
            // A drink whose id is already present replaces the entry without adding its amount
            // twice; updateDrink removes it first so the new amount counts.
            if (drinks.put(drink.getId(), drink) == null) {
                intake += WaterIntake.getAmountWithFactorOrFallback(drink, getUnitSystem(), 0);
            }
            dayLog = drinks;
        }
    }

    /** Same as {@link #addIntake(WaterIntake)}. */
    public void saveDrink(WaterIntake drink) {
        addIntake(drink);
    }

    /** Replaces a drink of today, and its amount in today's total. */
    public void updateDrink(WaterIntake drink) {
        synchronized (lock) {
            // Remove then add under one lock. Java monitors are reentrant, so the nested
            // synchronized blocks do not block.
            removeDrink(drink.getId());
            addIntake(drink);
        }
    }

    /** Removes a drink of today, and its amount from today's total. */
    public void removeDrink(String drinkId) {
        synchronized (lock) {
            // A drink not in dayLog, or a dayLog not loaded yet, leaves the total unchanged.
            if (dayLog != null && dayLog.containsKey(drinkId)) {
                HashMap<String, WaterIntake> drinks = new HashMap<>(dayLog);
                intake -= WaterIntake.getAmountWithFactorOrFallback(drinks.remove(drinkId), getUnitSystem(), 0);
                dayLog = drinks;
            }
        }
    }

    /** Same as {@link #removeDrink(String)}. */
    public void removeEntry(String drinkId) {
        removeDrink(drinkId);
    }

    // ---- diary days

    /**
     * Whether the diary day at the pager position can hold no data: none can, since a day before
     * the first target loads with the target built for it (TargetEntryBuilder) and takes drinks.
     */
    public boolean isEmptyDay(int position) {
        // Always false, and isDayLocked follows it.
        return false;
    }

    /** Same as {@link #isEmptyDay(int)}. */
    public boolean isDayLocked(int position) {
        return isEmptyDay(position);
    }

    // ---- today's progress against the reminder schedule

    /** Today's progress and reminder state; made on first use, see {@link #getGrouping()}. */
    public DataGrouping reminders;

    /**
     * Today's progress and reminder state, made and loaded on first use (and loaded again while
     * it is not valid); null when it cannot be loaded. Callers refresh it before reading.
     */
    public DataGrouping getGrouping() {
        DataGrouping grouping = reminders;
        if (grouping == null) {
            // Made on the first call and kept.
            reminders = grouping = new DataGrouping();
        }
        // A failed load returns null and leaves the grouping invalid, so the next call tries to
        // load it again.
        if (!grouping.valid && !grouping.load(this)) {
            return null;
        }
        return grouping;
    }

    /** Same as {@link #getGrouping()}. */
    public DataGrouping getDataGrouping() {
        return getGrouping();
    }

    /** Same as {@link #getGrouping()}. */
    public DataGrouping getDaySummary() {
        return getGrouping();
    }

    /** Same as {@link #getGrouping()}. */
    public DataGrouping getSnapshot() {
        return getGrouping();
    }
}
