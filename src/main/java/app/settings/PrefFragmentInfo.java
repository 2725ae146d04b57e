package app.settings;

import android.content.Intent;

import s5.c_2;

/**
 * Identity and callbacks shared by every settings screen.
 */
public interface PrefFragmentInfo {

    String getKey();
    String getFragmentTag();
    String getTitle();
    void onNewIntent(final Intent intent);
    void onStatusChanged(final c_2 data);
}
