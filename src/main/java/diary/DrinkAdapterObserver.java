package diary;

import androidx.recyclerview.widget.SortedList;

/**
 * Forwards SortedList changes to the adapter, except while adapter.isUpdating is set.
 */
public abstract class DrinkAdapterObserver<Drinklog> extends SortedList.Callback<Drinklog> {
	public final DrinkLogAdapter adapter;

	public DrinkAdapterObserver(DrinkLogAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onInserted(int positionStart, int itemCount) {
		// Skipped during a bulk update, which is expected to refresh the adapter on its own.
		if (adapter.isUpdating) {
			return;
		}
		adapter.notifyItemInserted(positionStart);
	}

	@Override
	public final void onRemoved(int positionStart, int itemCount) {
		if (adapter.isUpdating) {
			return;
		}
		adapter.notifyItemRemoved(positionStart);
	}

	@Override
	public final void onMoved(int fromPosition, int toPosition) {
		if (adapter.isUpdating) {
			return;
		}
		adapter.notifyItemMoved(fromPosition, toPosition);
	}

	@Override
	public final void onChanged(int positionStart, int itemCount) {
		if (adapter.isUpdating) {
			return;
		}
		adapter.notifyItemChanged(positionStart);
	}
}
