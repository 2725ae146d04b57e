package app.dashboard;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import kotlin.collections.CollectionsKt;

public final class ProfileSyncCallback implements ValueEventListener {
    public final StatisticFragment fragment;

    public ProfileSyncCallback(StatisticFragment friendsFragment) {
        fragment = friendsFragment;
    }

    /**
     * Reads a Long from the first child only. If it is absent, mTargetAmount is unchanged.
     * startStatisticsTask is always called.
     */
    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        Long lVal;
        Iterable<DataSnapshot> children = dataSnapshot.getChildren();
        StatisticFragment friendsFragment = this.fragment;
        DataSnapshot dataSnapshot2 = (DataSnapshot) CollectionsKt.firstOrNull(children);
        if (dataSnapshot2 != null && (lVal = (Long) dataSnapshot2.getValue(Long.class)) != null) {
            friendsFragment.mTargetAmount = lVal.longValue();
        }
        StatisticFragment.startStatisticsTask(this.fragment);
    }

    @Override
    public final void onCancelled(DatabaseError dataError) {
        // On failure startStatisticsTask is not called.
        this.fragment.getClass();
    }
}
