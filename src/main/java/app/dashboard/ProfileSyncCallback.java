package app.dashboard;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import collections.OptionalResult;

public final class ProfileSyncCallback implements ValueEventListener {
    public final FriendsFragment fragment;

    public ProfileSyncCallback(FriendsFragment friendsFragment) {
        fragment = friendsFragment;
    }

    /**
     * Reads a Long from the first child only. If it is absent, sessionCount is unchanged.
     * onCountLoaded is always called.
     */
    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        Long lVal;
        Iterable<DataSnapshot> children = dataSnapshot.getChildren();
        FriendsFragment friendsFragment = this.fragment;
        DataSnapshot dataSnapshot2 = (DataSnapshot) OptionalResult.first(children);
        if (dataSnapshot2 != null && (lVal = (Long) dataSnapshot2.getValue(Long.class)) != null) {
            friendsFragment.sessionCount = lVal.longValue();
        }
        FriendsFragment.onCountLoaded(this.fragment);
    }

    @Override
    public final void onCancelled(DatabaseError dataError) {
        // On failure onCountLoaded is not called.
        this.fragment.getClass();
    }
}
