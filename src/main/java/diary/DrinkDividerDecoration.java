package diary;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * While the item animator runs, fills the gap left by a removed row with swipeBackground.
 */
public final class DrinkDividerDecoration extends RecyclerView.ItemDecoration {
	public final DiaryFragment fragment;

	public DrinkDividerDecoration(DiaryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (parent.getItemAnimator().isRunning()) {
			final int left = 0;
			final int right = parent.getWidth();
			int top;
			int bottom;

			View lastViewComingDown = null;
			View firstViewComingUp = null;

			// this is a little hacky, but we need to get the
			// first item coming up, and the last item coming down
			for (int i = 0, childCount = parent.getLayoutManager().getChildCount(); i < childCount; i++) {
				View child = parent.getLayoutManager().getChildAt(i);
				// Rows with negative translation are still settling downward; the last such row
				// bounds the gap from above.
				if (child.getTranslationY() < 0) {
					lastViewComingDown = child;
				} else if (child.getTranslationY() > 0) {
					// keep any additional views from happening after the first view has already been found
					if (firstViewComingUp == null) {
						firstViewComingUp = child;
					}
				}
			}

			if (lastViewComingDown != null && firstViewComingUp != null) {
				// views are coming down AND going up to fill the gap
				top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
				bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
			} else if (lastViewComingDown != null) {
				// views are going down to fill the gap
				top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
				bottom = lastViewComingDown.getBottom();
			} else if (firstViewComingUp != null) {
				// views are coming up to fill the gap
				top = firstViewComingUp.getTop();
				bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
			} else {
				// no views animating down AND going up to fill the gap
				// this case doesn't need a divider
				top = 0;
				bottom = 0;
			}
			fragment.swipeBackground.setBounds(left, top, right, bottom);
			fragment.swipeBackground.draw(c);
		}

		super.onDraw(c, parent, state);
	}
}
