package weight;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import diary.DiaryDayFragment;
import parsers.DrinkLogReader;

/**
 * Child-event mode of a DiaryDayFragment's weight step (wgt, the latest entry on or before the
 * day). The first entry marks the weight loaded and goes on with the lifestyle; later entries only
 * replace the weight. When no entry comes, the step's timeout does the same with no weight.
 */
public final class WeightCallback implements ChildEventListener {
    public final DiaryDayFragment fragment;

    public WeightCallback(DiaryDayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        // Every added entry replaces the weight, so the last one delivered is kept.
        fragment.weight = DrinkLogReader.parse(snapshot);
        // Only the first entry ends the step. The timeout is cancelled before that, so it does not
        // run the step again.
        if (!fragment.weightLoaded) {
            if (fragment.timeoutTimer != null) {
                fragment.timeoutTimer.cancel();
            }
            fragment.weightLoaded = true;
            fragment.subscribeLifestyle();
            return;
        }
        // Later entries leave the step where it is.
        fragment.getCurrentPageFragment();
    }

    @Override
    public final void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        fragment.weight = DrinkLogReader.parse(snapshot);
        fragment.getCurrentPageFragment();
    }

    /**
     * A removed entry leaves the last weight in place.
     */
    @Override
    public final void onChildRemoved(DataSnapshot snapshot) {
    }

    @Override
    public final void onChildMoved(DataSnapshot snapshot, String previousChildName) {
    }

    @Override
    public final void onCancelled(DatabaseError error) {
    }
}
