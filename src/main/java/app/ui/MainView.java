package app.ui;

import diary.DiaryFragment2;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;

import app.handlers.CallbackHandler;

import drawer.DrawerHost;

/**
 * Operations the main screen exposes to its controllers and listeners.
 */
public interface MainView {

    /** Moves the drawer's selection to the item with the given identifier. */
    interface Navigator {
        void navigateTo(long identifier, boolean fireOnClick);
    }

    boolean isOnDiaryTab();

    DrawerHost getDrawerHost();

    void setDateClickListener(DiaryFragment2.DateClickListener dateClickListener);

    void setDrawerEnabled(boolean enabled);

    void setResumeCallback(CallbackHandler callbackHandler);

    void setBackEnabled(boolean enabled);

    ActionBarDrawerToggle getDrawerToggle();

    /**
     * Called on the main thread (app.actions.PostedAction kind 3) when a drink request that the
     * main screen started, for example from an app shortcut, has finished.
     */
    void onEmptyCallback();

    boolean isBlocked();

    void setTitle(String title);

    Toolbar getAppBar();

    /**
     * Shows the time picker for the reminders' start (end) time of the given day of the week.
     */
    void showStartTimePicker(int dayOfWeek, int hour, int minute);

    void setStatus();

    Navigator getNavigator();

    void setToolbarTitle(String title, boolean flag);

    void showEndTimePicker(int dayOfWeek, int hour, int minute);

    void showDiaryTabs();
}
