package app.dashboard;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import dates.DateFormats;

import android.text.TextUtils;

import java.util.Iterator;

public final class FriendsTimeSync implements ValueEventListener {
    public final StatisticFragment fragment;

    public FriendsTimeSync(StatisticFragment friendsFragment) {
        fragment = friendsFragment;
    }

    /**
     * Sets sUntilTime from a key, not a value. If every key is empty or there are no children,
     * sUntilTime keeps its previous value.
     */
    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        Iterator<DataSnapshot> set = dataSnapshot.getChildren().iterator();
        while (true) {
            Iterator it = set;
            if (it.hasNext()) {
                DataSnapshot resultEntry = (DataSnapshot) it.next();
                StatisticFragment friendsFragment = this.fragment;
                DatabaseReference reference = resultEntry.getRef();
                // The first child with a non-empty key decides the date.
                if (!TextUtils.isEmpty(reference.getKey())) {
                    friendsFragment.sUntilTime = DateFormats.parse(reference.getKey());
                    break;
                }
            } else {
                break;
            }
        }
        // Reached whether or not a date was found, so the fragment always continues.
        StatisticFragment.loadSUntil(this.fragment);
    }

    @Override
    public final void onCancelled(DatabaseError dataError) {
        // On failure loadSUntil is not called.
        this.fragment.getClass();
    }
}
