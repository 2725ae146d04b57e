package app.dashboard;

import stats.DateFormats;

import android.text.TextUtils;

import java.util.Iterator;

public final class FriendsTimeSync implements s5.p_2 {
    public final FriendsFragment fragment;

    public FriendsTimeSync(FriendsFragment friendsFragment) {
        fragment = friendsFragment;
    }

    /**
     * Sets lastDate from a key, not a value. If every key is empty or there are no children,
     * lastDate keeps its previous value.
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
                F5.i_2.e(resultEntry.b);
                // The first child with a non-empty key decides the date.
                if (!TextUtils.isEmpty(reference.r())) {
                    friendsFragment.lastDate = DateFormats.parse(reference.r());
                    break;
                }
            } else {
                break;
            }
        }
        // Reached whether or not a date was found, so the fragment always continues.
        FriendsFragment.onDateLoaded(this.fragment);
    }

    @Override
    public final void b(s5.d_2 dataError) {
        // On failure onDateLoaded is not called.
        this.fragment.getClass();
    }
}
