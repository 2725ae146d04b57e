package diary;

import android.view.MenuItem;

/**
 * Menu state exposed by the screen hosting the diary.
 */
public interface DiaryMenuHost {
	boolean isMenuEnabled();

	void setMenuChecked(boolean checked);

	Boolean getMenuChecked();

	MenuItem getMenuItem();

	Integer getMenuItemCount();

	boolean isSortReversed();

	DrinkLogView getFragmentHost();
}
