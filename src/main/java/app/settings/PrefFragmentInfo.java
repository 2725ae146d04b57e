/*
 * Contract a settings screen offers its host: its key, fragment tag and title, plus hooks for new
 * intents and database snapshots.
 */
package app.settings;

import android.content.Intent;

import com.google.firebase.database.DataSnapshot;

public interface PrefFragmentInfo {

    String getKey();
    String getFragmentTag();
    String getTitle();
    void onNewIntent(final Intent intent);
    void onStatusChanged(final DataSnapshot data);
}
