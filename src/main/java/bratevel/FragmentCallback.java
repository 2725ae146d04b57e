package bratevel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import dates.DateFormats;
import diary.DiaryDayFragment;
import remote.RemoteLogger;

/**
 * Shared callback whose kind selects the branch; {@link #fragment} must have the type that branch
 * casts to. Kind 0: token step of a {@link SyncManager} after the app-deleted drinks were read: the
 * first time it fetches the partners' drinks ({@link SyncManager#syncDrinkDays}), the second time
 * it reads the day's drinks (users/&lt;uid&gt;/drnk/&lt;day&gt;) and goes on to the target step.
 * Kind 2: the sync result of a {@link DiaryDayFragment}. Other kinds only carry
 * {@link #fragment} and the two flags for their owners.
 */
public final class FragmentCallback implements OnCompleteListener<GetTokenResult>, SyncManager.SyncCallback {
    public final Object fragment;
    public final int kind;
    public final AtomicBoolean succeeded = new AtomicBoolean(false);
    public final AtomicBoolean running = new AtomicBoolean(false);

    public FragmentCallback(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<GetTokenResult> task) {
        // Only kind 0 is a sync step; other kinds ignore the token.
        if (kind != 0) {
            return;
        }
        // For kind 0 fragment must be a SyncManager, or this cast throws.
        final SyncManager s = (SyncManager) fragment;
        s.cancelListeners();
        if (s.cancelled) {
            return;
        }
        // First pass: the deletions are known, so the partners' drinks are fetched next; that
        // step ends in a second pass over the deletions, which lands here again.
        if (!s.synced) {
            // Set before syncDrinkDays, so the second pass reads the day's drinks instead of
            // fetching the partners again.
            s.synced = true;
            s.syncDrinkDays();
            return;
        }
        // The day's drinks of the user stored by the auth step, for the day in the sync settings.
        s.transactionsRef = RemoteLogger.userRef(s.syncState.user)
                .child("drnk")
                .child(DateFormats.dayKey(s.syncState.settings.day));
        if (s.useTimer) {
            s.transactionsCollector = new EntryChangeCollector(s);
            s.timer = new Timer();
            // TargetSyncTask moves on 1000 ms after scheduling, with whatever the collector has by
            // then.
            s.timer.schedule(new TargetSyncTask(s), 1000L);
            s.transactionsRef.addChildEventListener(s.transactionsCollector);
        } else {
            // One read of the whole node, then the target step.
            s.transactionsListener = new DayDrinksListener(s);
            s.transactionsRef.addValueEventListener(s.transactionsListener);
        }
    }

    @Override
    public void onSyncComplete(Object arguments, ArrayList drinks, ArrayList entries) {
        // Other kinds ignore the result; for kind 2 fragment must be a DiaryDayFragment, or this
        // cast throws.
        if (kind == 2) {
            // drinks holds the ids of the partners that took part in the sync.
            ((DiaryDayFragment) fragment).onBrateVelCompleted(drinks);
        }
    }
}
