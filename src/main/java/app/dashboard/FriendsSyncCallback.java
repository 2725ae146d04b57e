package app.dashboard;

import java.util.Iterator;

public final class FriendsSyncCallback implements s5.p_2 {
    public final FriendsFragment fragment;

    public FriendsSyncCallback(FriendsFragment friendsFragment) {
        fragment = friendsFragment;
    }

    /**
     * Copies every child into entriesByKey, keyed by child key, where a repeated key keeps the
     * last entry. It then reports once, even for an empty result.
     */
    @Override
    public final void C(s5.c_2 dataSnapshot) {
        s5.b_2 set = dataSnapshot.b();
        while (true) {
            Iterator it = set.c;
            if (it.hasNext()) {
                F5.m_2 resultEntry = (F5.m_2) it.next();
                FriendsFragment friendsFragment = this.fragment;
                s5.g_2 reference = set.d.b.q(resultEntry.a.c);
                s5.c_2 dataSnapshot2 = new s5.c_2(reference, F5.i_2.e(resultEntry.b));
                friendsFragment.entriesByKey.put(reference.r(), dataSnapshot2);
            } else {
                FriendsFragment.onEntriesLoaded(this.fragment);
                return;
            }
        }
    }

    /**
     * On failure onEntriesLoaded is not called.
     */
    @Override
    public final void b(s5.d_2 dataError) {
        this.fragment.getClass();
    }
}
