package diary;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import java.util.ArrayList;

/**
 * Callbacks from the diary host to the list screen; DiaryFragment ignores every one of them until
 * it is resumed and its stub is inflated.
 */
public interface DiaryView {
	/** The day host has loaded all seven values (target, weight, lifestyle, weather, pregnancy,
	 * nursing, drinks); the target page saves what was chosen before. */
	void onDataCleared();

	void onTransactionTypeChanged(String partner, boolean refreshPaymentOptions);

	/** The day's target changed. */
	void onDaySelected();

	/** True while the page shows a dialog of its own (the weather chooser). */
	boolean isSwipeEnabled();

	/** A drink of the day moved in the list. */
	void onDrinkAdded(@NonNull WaterIntake entry);

	/** The day host reloads the current page (before a partner sync starts). */
	void onRefresh();

	/** The toolbar toggle was pressed on this page. */
	void onSortOrderToggled();

	/** Periodic refresh of today's centre page. */
	void onDrinksLoaded();

	/** A partner sync finished; the ids of the partners synced. */
	void onTransactionsChanged(ArrayList<String> partnerId);

	/** The day's data is ready to be shown (target and drinks loaded). */
	void refresh();

	/** The day's weather changed. */
	void onDrinksCleared();

	/** A drink was added to the day (also one restored by undo). */
	void onDrinkChanged(@NonNull WaterIntake entry);

	/**
	 * entry may be null while oldEntry is always given.
	 */
	void onDrinkUpdated(@Nullable WaterIntake entry, @NonNull WaterIntake oldEntry);

	/** A drink was removed from the day. */
	void onDrinkRemoved(@NonNull WaterIntake entry);
}
