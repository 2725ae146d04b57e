package diary;

import android.view.MenuItem;

/**
 * Menu state exposed by the screen hosting the diary.
 */
public interface DiaryMenuHost {
	/** Whether the diary-wide partner sync is running. */
	boolean isMenuEnabled();

	/** true locks swiping between days (while a day shows a side page or is not ready). */
	void setMenuChecked(boolean checked);

	/** One-shot: whether the diary was opened to set automatic weather. */
	Boolean getMenuChecked();

	/** The toolbar toggle item. */
	MenuItem getMenuItem();

	/** One-shot: the page of the day to open, or null. */
	Integer getMenuItemCount();

	/** Whether the diary root is ready for the days to load. */
	boolean isSortReversed();

	/** The day shown. */
	DrinkLogView getFragmentHost();
}
