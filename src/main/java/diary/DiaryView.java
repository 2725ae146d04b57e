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
	void onDataCleared();

	void onTransactionTypeChanged(String partner, boolean refreshPaymentOptions);

	void onDaySelected();

	boolean isSwipeEnabled();

	void onDrinkAdded(@NonNull WaterIntake entry);

	void onRefresh();

	void onSortOrderToggled();

	void onDrinksLoaded();

	void onTransactionsChanged(ArrayList<String> partnerId);

	void refresh();

	void onDrinksCleared();

	void onDrinkChanged(@NonNull WaterIntake entry);

	/**
	 * entry may be null while oldEntry is always given.
	 */
	void onDrinkUpdated(@Nullable WaterIntake entry, @NonNull WaterIntake oldEntry);

	void onDrinkRemoved(@NonNull WaterIntake entry);
}
