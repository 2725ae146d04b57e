package bratevel;

import parsing.SnapshotParser;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import achievements.WeightQueries;

/**
 * One-shot read of the user's profile that also resolves the day's reminder settings before
 * entries are synced.
 */
public final class ProfileListener implements ValueEventListener {
    public final SyncManager syncManager;

    public ProfileListener(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {

        final SyncManager s = syncManager;

        if (s.profileRef != null) {
            s.profileRef.removeEventListener(this);
        }
        s.syncState.profile = SnapshotParser.toUserData(dataSnapshot);
        // Settings are resolved for the sync start date from the profile's reminder value.
        s.syncState.settings = s.syncState.profile == null
                ? null
                : WeightQueries.forDay(s.syncState.profile.getReminder(), s.syncState.startDate);

        // Listeners are cleared before the cancelled check so a cancelled sync leaves nothing
        // attached.
        s.cancelListeners();
        if (s.cancelled) {
            return;
        }

        // A profile or settings that cannot be resolved ends the sync, since later steps read
        // settings.day.
        if (s.syncState.profile == null || s.syncState.settings == null) {
            s.stop();
            return;
        }
        s.syncEntries();
    }

    @Override
    public void onCancelled(final DatabaseError databaseError) {
        syncManager.stop();
    }
}
