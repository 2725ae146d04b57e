package app.ui;

import diary.DiaryView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import app.handlers.CallbackHandler;

import drawer.DrawerController;

/**
 * Operations the main screen exposes to its controllers and listeners.
 */
public interface MainView {

    boolean isNavPending();

    DrawerController getDrawerController();

    void setButtonClickListener(DiaryView.DateClickListener dateClickListener);

    void setContentEnabled(boolean enabled);

    void setBackPressHandler(CallbackHandler callbackHandler);

    void reloadContent(boolean reload);

    ActionBarDrawerToggle getDrawerToggle();

    void onEmptyCallback();

    boolean isBlocked();

    void setToolbarTitle(String title);

    Toolbar getToolbar();

    /**
     * The meaning of the three ints depends on the implementation.
     */
    void showReminderTimePicker(int first, int second, int third);

    void updateState();

    void resetToHome();

    void setToolbarStyle(String title, boolean flag);

    void showTimePickerDialog(int first, int second, int third);

    void refreshScreen();
}
