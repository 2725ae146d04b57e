/*
 * Reads the user profile once and parses it into syncState.profile. It derives settings for the
 * start date from the profile's reminder, then continues with syncEntries, or stops the run if
 * either is missing.
 */
package bratevel;

import parsing.SnapshotParser;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import achievements.WeightQueries;

public final class ProfileListener implements ValueEventListener {
    public final SyncManager syncManager;

    public ProfileListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {

        final SyncManager manager = syncManager;

        if (manager.profileRef != null) {
            // Detached before anything else, so a later profile change cannot drive the sync a
            // second time.
            manager.profileRef.removeEventListener(this);
        }
        manager.syncState.profile = SnapshotParser.toUserData(dataSnapshot);
        // settings is null whenever profile is null, so the check below covers both.
        manager.syncState.settings = manager.syncState.profile == null
                ? null
                : WeightQueries.forDay(manager.syncState.profile.getReminder(), manager.syncState.startDate);

        manager.cancelListeners();
        // cancel has already called stop, so nothing more is done here.
        if (manager.cancelled) {
            return;
        }

        if (manager.syncState.profile == null || manager.syncState.settings == null) {
            manager.stop();
            return;
        }
        manager.syncEntries();
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        syncManager.stop();
    }
}
