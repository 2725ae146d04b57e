package diary;

import app.factory.DeviceTypeProvider;
import androidx.core.view.ViewCompat;

import com.valrato.water.alarm.R;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

import analytics.StatisticQueries;
import app.handlers.DeferredAction;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

/**
 * Handles left and right swipes on drink rows; dragging is disabled.
 */
public final class DrinkSwipeCallback extends ItemTouchHelper.SimpleCallback {
	/** How long a swiped row offers undo before it leaves the list (a guess; the value was lost). */
	public static final long UNDO_DELAY_MS = 3500L;
	public final DiaryFragment fragment;

	public DrinkSwipeCallback(DiaryFragment fragment) {
		super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
		this.fragment = fragment;
	}

	@Override
	public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
		return false;
	}

	/**
	 * Marks the row's drink as pending delete (the row shows its undo button), deletes it from
	 * the database through DrinkLogDeleteCallback once the day's total is read, and posts the
	 * task that drops the row after UNDO_DELAY_MS unless undo is pressed first.
	 */
	@Override
	public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
		DrinkLogAdapter adapter = fragment.drinkAdapter;
		int position = viewHolder.getAdapterPosition();
		if (position == -1 || !adapter.isSettled(position)) {
			adapter.notifyItemChanged(position);
			return;
		}
		WaterIntake entry = adapter.getEntryAt(position);
		// A drink still waiting for its row to go is dropped now, before the next one is marked.
		if (adapter.pendingUndoTask != null) {
			adapter.mainHandler.removeCallbacks(adapter.pendingUndoTask);
			adapter.pendingUndoTask.run();
		}
		adapter.pendingDeleteEntry = entry;
		adapter.notifyItemChanged(adapter.indexOfEntry(entry));
		adapter.pendingUndoTask = new DeferredAction(adapter, 3);
		adapter.mainHandler.postDelayed(adapter.pendingUndoTask, UNDO_DELAY_MS);
		StatisticQueries.forDay(adapter.dayState.day).addListenerForSingleValueEvent(new DrinkLogDeleteCallback(adapter, entry));
	}

	/**
	 * Draws the red background and delete icon on the exposed side, then moves the row by dX and
	 * dY.
	 */
	@Override
	public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		int position = viewHolder.getAdapterPosition();
		// Rows with no adapter position, or that are not settled, are not drawn.
		if (position == -1 || !fragment.drinkAdapter.isSettled(position)) {
			return;
		}
		View itemView = viewHolder.itemView;
		if (dX < 0) {
			// A negative dX reveals the right edge, so the background spans from right+dX to
			// right.
			fragment.swipeBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
		} else if (dX > 0) {
			fragment.swipeBackground.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
		}
		if (dX != 0) {
			fragment.swipeBackground.draw(c);
		}
		// Passes the row height, icon size, 2 and row top.
		int iconTop = DeviceTypeProvider.stepCount(itemView.getBottom() - itemView.getTop(), fragment.iconSize, 2, itemView.getTop());
		if (dX < 0) {
			int iconLeft = itemView.getRight() - fragment.iconMargin;
			// The icon is inset by iconMargin from whichever edge is revealed.
			fragment.deleteIcon.setBounds(iconLeft - fragment.iconSize, iconTop, iconLeft, iconTop + fragment.iconSize);
		} else if (dX > 0) {
			int iconLeft = itemView.getLeft() + fragment.iconMargin;
			fragment.deleteIcon.setBounds(iconLeft, iconTop, iconLeft + fragment.iconSize, iconTop + fragment.iconSize);
		}
		if (dX != 0) {
			fragment.deleteIcon.draw(c);
		}
		View view = viewHolder.itemView;
		// Raises the row above every other child once per drag; the tag stores the original
		// elevation and guards against repeats. With siblings at 2 and 4, the row gets 5.
		if (isCurrentlyActive && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
			// (The inlined library code read ViewCompat's private animator map here; nothing used it.)
			Float originalElevation = ViewCompat.getElevation(view);
			float maxElevation = 0F;
			for (int i = 0, childCount = recyclerView.getChildCount(); i < childCount; i++) {
				View child = recyclerView.getChildAt(i);
				if (child != view) {
					float elevation = ViewCompat.getElevation(child);
					if (elevation > maxElevation) {
						maxElevation = elevation;
					}
				}
			}
			ViewCompat.setElevation(view, maxElevation + 1.0F);
			view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
		}
		view.setTranslationX(dX);
		view.setTranslationY(dY);
	}
}
