package app.dashboard;

import collections.OptionalResult;

public final class ProfileSyncCallback implements s5.p_2 {
    public final FriendsFragment fragment;

    public ProfileSyncCallback(FriendsFragment friendsFragment) {
        fragment = friendsFragment;
    }

    /**
     * Reads a Long from the first child only. If it is absent, sessionCount is unchanged.
     * onCountLoaded is always called.
     */
    @Override
    public final void C(s5.c_2 dataSnapshot) {
        Long lVal;
        s5.b_2 children = dataSnapshot.b();
        FriendsFragment friendsFragment = this.fragment;
        s5.c_2 dataSnapshot2 = (s5.c_2) OptionalResult.first(children);
        if (dataSnapshot2 != null && (lVal = (Long) dataSnapshot2.d(Long.class)) != null) {
            friendsFragment.sessionCount = lVal.longValue();
        }
        FriendsFragment.onCountLoaded(this.fragment);
    }

    @Override
    public final void b(s5.d_2 dataError) {
        // On failure onCountLoaded is not called.
        this.fragment.getClass();
    }
}
