package callbacks;

import android.text.TextUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import app.dashboard.StatisticFragment;
import dates.DateFormats;

/**
 * Child-event mode of a statistic page's first-day read (the first drnk-i entry): its key is the
 * first day with drinks. The page's timeout (OverviewLoadTask) goes on to the next load.
 */
public final class BucketCallback implements ChildEventListener {
    public final StatisticFragment fragment;

    public BucketCallback(StatisticFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        // Only the first usable child counts. Once sUntilTime is set later children are ignored,
        // and a null or empty key is skipped.
        if (fragment.sUntilTime == null && !TextUtils.isEmpty(snapshot.getKey())) {
            fragment.sUntilTime = DateFormats.parse(snapshot.getKey());
        }
    }

    @Override
    public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public void onChildRemoved(DataSnapshot snapshot) {
    }

    @Override
    public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    /**
     * A failed read sets nothing; the page's timeout still moves on.
     */
    @Override
    public void onCancelled(DatabaseError error) {
    }
}
