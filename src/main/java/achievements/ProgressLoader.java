package achievements;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.valrato.water.alarm.ui.achievements.AchievementCheckerActivity;

import org.joda.time.DateTime;

import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

import app.handlers.AppState;
import dates.DateFormats;
import diary.CacheListener;
import diary.DataListener;
import prefs.PreferenceReader;
import queries.TargetQuery;

/**
 * Loads, for the achievement checker, a node of the user's values keyed by day ("trgt-i" day
 * targets, "drnk-i" day totals) from a start day on: the entry in force on the start day (the
 * newest on or before it, read by a {@link CacheListener}) and every later entry (read by a
 * {@link DataListener}), into {@link #values} by day key. Once both reads answered it hands itself
 * to the activity; a failed read (reported by the listeners) or, offline, 500 ms without both
 * answers cancels it.
 */
public final class ProgressLoader {

    /** Values by day key ("yyyy-MM-dd"), in day order. */
    public final Map<String, Long> values = new TreeMap<>();
    public final String node;
    public final DateTime startDay;
    /** Receives the result or the error; cleared after an error was reported. */
    public AchievementCheckerActivity activity;
    public boolean cancelled;
    public boolean finished;

    private boolean inForceLoaded;
    private boolean laterLoaded;
    private int updating;
    private Timer timer;
    private Query inForceQuery;
    private Query laterQuery;
    private CacheListener inForceListener;
    private DataListener laterListener;

    public ProgressLoader(AchievementCheckerActivity activity, String node, DateTime startDay) {
        this.activity = activity;
        this.node = node;
        // Cut to midnight so the startAt key and the in-force query name the start day, whatever
        // time of day was passed in.
        this.startDay = startDay.withTimeAtStartOfDay();
    }

    /** Starts both reads, and offline the timeout. */
    public void start() {
        DatabaseReference ref = PreferenceReader.reference(FirebaseAuth.getInstance().getCurrentUser(), node);
        inForceQuery = TargetQuery.forDay(startDay, ref);
        // Day keys "yyyy-MM-dd" sort as strings in date order, so this reads the start day's entry
        // and every later one.
        laterQuery = ref.orderByKey().startAt(DateFormats.dayKey(startDay));
        inForceListener = new CacheListener(this, 1);
        laterListener = new DataListener(this, 2);
        // Without the timed load no timer runs, and nothing cancels the loader if an answer never
        // comes.
        if (AppState.useTimedLoad()) {
            timer = new Timer();
            timer.schedule(new TimeoutTask(this), 500L);
        }
        // Each single-value listener answers at most once.
        inForceQuery.addListenerForSingleValueEvent(inForceListener);
        laterQuery.addListenerForSingleValueEvent(laterListener);
    }

    /** The entry in force on the start day is about to be put into {@link #values}. */
    public void startUpdate() {
        // While this is above zero, checkFinished waits even if the later entries are already in,
        // so the result never lacks the entry in force.
        updating++;
    }

    /** The entry in force on the start day was put (or there was none). */
    public void finishUpdate() {
        updating--;
        inForceLoaded = true;
        checkFinished();
    }

    /** The later entries were put into the loader's values. */
    public static void onValuesLoaded(ProgressLoader loader) {
        loader.laterLoaded = true;
        loader.checkFinished();
    }

    /** Runs on the main thread 500 ms after an offline start: without both answers, an error. */
    public static void onTimeout(ProgressLoader loader) {
        // Timer.cancel() cannot recall a task that already posted, so the timeout can arrive after
        // success or cancel and must then do nothing.
        if (loader.finished || loader.cancelled) {
            return;
        }
        loader.cancel();
        AchievementCheckerActivity activity = loader.activity;
        if (activity != null) {
            activity.showError(new Exception("timeout loading " + loader.node));
            // Cleared so no answer arriving later reports to the activity after the error.
            loader.activity = null;
        }
    }

    /** Stops the reads and the timeout; nothing is reported any more. */
    public void cancel() {
        // Set first: answers still in flight reach checkFinished, which then reports nothing.
        cancelled = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (inForceQuery != null) {
            inForceQuery.removeEventListener(inForceListener);
        }
        if (laterQuery != null) {
            laterQuery.removeEventListener(laterListener);
        }
    }

    private void checkFinished() {
        if (cancelled || finished || updating > 0 || !inForceLoaded || !laterLoaded) {
            return;
        }
        // Set before the callback, so a call back into the loader from onProgressLoaded cannot
        // report a second time.
        finished = true;
        if (timer != null) {
            // Stops a timeout not yet due; one already posted is turned away by the finished check
            // in onTimeout.
            timer.cancel();
            timer = null;
        }
        if (activity != null) {
            activity.onProgressLoaded(this);
        }
    }
}
