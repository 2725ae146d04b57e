package footer;

import android.text.TextUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import java.util.HashMap;

import app.dashboard.ExportFragment;
import app.handlers.AppState;
import diary.DiaryDayFragment;
import diary.DiaryView;

/**
 * Shared by several owners; kind selects what owner is and what the child events do:
 * <ul>
 * <li>1: the drinks of a DiaryDayFragment's day (drnk/&lt;day&gt;): keeps the fragment's drink
 * map and total, and once the drinks count as loaded tells the page shown of each change;</li>
 * <li>3: an ExportFragment's statistics range: collects the entries by key;</li>
 * <li>4: a friend list adapter, whose footer reads owner; it gets no child events.</li>
 * </ul>
 */
public final class FooterClickListener implements ChildEventListener {
    /**
     * The casts below throw ClassCastException when owner is not the type its kind names.
     */
    public final Object owner;
    public final int kind;

    public FooterClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    /** The drink of a drnk/&lt;day&gt;/&lt;id&gt; snapshot with its id set, or null. */
    public static WaterIntake readDrink(DataSnapshot snapshot) {
        WaterIntake drink = snapshot.getValue(WaterIntake.class);
        // An empty key is refused because the key becomes the drink's id and its map key.
        if (drink == null || TextUtils.isEmpty(snapshot.getKey())) {
            return null;
        }
        // The id always comes from the key, so a drink's id and its map key agree.
        drink.setId(snapshot.getKey());
        return drink;
    }

    /**
     * The day's total: the sum of the drinks with their hydration factor applied, in the user's
     * unit system. Summed again on each change, so a drink delivered twice counts once.
     */
    public static long totalOf(HashMap<String, WaterIntake> drinks) {
        // A null map gives 0.
        long total = 0L;
        if (drinks != null) {
            for (WaterIntake drink : drinks.values()) {
                total += WaterIntake.getAmountWithFactorOrFallback(drink, AppState.getInstance().getUnitSystem(), 0);
            }
        }
        return total;
    }

    /** The page shown, when the drinks are loaded and the fragment resumed; else null. */
    private static DiaryView pageToTell(DiaryDayFragment fragment) {
        // Changes that come before the load or while the fragment is paused only update the map
        // and the total.
        if (!fragment.drinkLogsLoaded || !fragment.resumed) {
            return null;
        }
        return fragment.getCurrentPageFragment();
    }

    @Override
    public final void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        switch (kind) {
            case 1: {
                DiaryDayFragment fragment = (DiaryDayFragment) owner;
                WaterIntake drink = readDrink(snapshot);
                // The map is null after the subscription was dropped.
                if (drink == null || fragment.drinkLogs == null) {
                    return;
                }
                // A drink delivered again under the same id replaces the earlier one instead of
                // adding another.
                fragment.drinkLogs.put(drink.getId(), drink);
                fragment.drinkLogsTotal = totalOf(fragment.drinkLogs);
                DiaryView page = pageToTell(fragment);
                if (page != null) {
                    page.onDrinkChanged(drink);
                }
                return;
            }
            case 3:
                collectStatistic(snapshot);
                return;
            default:
                // Kind 4, or any kind other than 1 and 3, must never be registered for child
                // events.
                throw new IllegalStateException("kind " + kind + " gets no child events");
        }
    }

    @Override
    public final void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        switch (kind) {
            case 1: {
                DiaryDayFragment fragment = (DiaryDayFragment) owner;
                WaterIntake drink = readDrink(snapshot);
                if (drink == null || fragment.drinkLogs == null) {
                    return;
                }
                // The previous value tells an edit of a known drink apart from one first seen
                // here.
                WaterIntake oldDrink = fragment.drinkLogs.put(drink.getId(), drink);
                fragment.drinkLogsTotal = totalOf(fragment.drinkLogs);
                DiaryView page = pageToTell(fragment);
                if (page != null) {
                    if (oldDrink != null) {
                        page.onDrinkUpdated(drink, oldDrink);
                    } else {
                        page.onDrinkChanged(drink);
                    }
                }
                return;
            }
            case 3:
                collectStatistic(snapshot);
                return;
            default:
                throw new IllegalStateException("kind " + kind + " gets no child events");
        }
    }

    @Override
    public final void onChildRemoved(DataSnapshot snapshot) {
        switch (kind) {
            case 1: {
                DiaryDayFragment fragment = (DiaryDayFragment) owner;
                if (fragment.drinkLogs == null || TextUtils.isEmpty(snapshot.getKey())) {
                    return;
                }
                // A drink missing from the map is read from the snapshot, so the page still learns
                // of its removal.
                WaterIntake oldDrink = fragment.drinkLogs.remove(snapshot.getKey());
                if (oldDrink == null) {
                    oldDrink = readDrink(snapshot);
                }
                // The total is summed again even when nothing was removed.
                fragment.drinkLogsTotal = totalOf(fragment.drinkLogs);
                DiaryView page = pageToTell(fragment);
                if (page != null && oldDrink != null) {
                    page.onDrinkRemoved(oldDrink);
                }
                return;
            }
            case 3: {
                ExportFragment fragment = (ExportFragment) owner;
                if (fragment.entriesByKey != null) {
                    fragment.entriesByKey.remove(snapshot.getKey());
                }
                return;
            }
            default:
                throw new IllegalStateException("kind " + kind + " gets no child events");
        }
    }

    @Override
    public final void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        switch (kind) {
            case 1: {
                DiaryDayFragment fragment = (DiaryDayFragment) owner;
                WaterIntake drink = readDrink(snapshot);
                DiaryView page = pageToTell(fragment);
                if (drink != null && page != null) {
                    page.onDrinkAdded(drink);
                }
                return;
            }
            case 3:
                // Entries are kept by key, so their order does not matter.
                return;
            default:
                throw new IllegalStateException("kind " + kind + " gets no child events");
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        switch (kind) {
            case 3:
                // Only kind 3 reports a cancelled query.
                ExportFragment.showExportError((ExportFragment) owner);
                return;
            default:
                // The day keeps what it has; the drink-log timeout still lets it load.
                return;
        }
    }

    /** Kind 3: the entry under its key; a repeated key keeps the last entry. */
    private void collectStatistic(DataSnapshot snapshot) {
        ExportFragment fragment = (ExportFragment) owner;
        if (fragment.entriesByKey != null && !TextUtils.isEmpty(snapshot.getKey())) {
            // The raw snapshot is stored, not a parsed value.
            fragment.entriesByKey.put(snapshot.getKey(), snapshot);
        }
    }
}
