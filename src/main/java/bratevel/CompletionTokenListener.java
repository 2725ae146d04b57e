package bratevel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

import java.util.Timer;

import dates.DateFormats;
import remote.RemoteLogger;

/**
 * After the partners' pending deletions: reads the drinks deleted in the app on the sync day,
 * users/&lt;uid&gt;/con-drnk-del-pen/&lt;day&gt; (whole drinks, kept until every partner got the
 * deletion). In timer mode {@link EntryChangeListener} collects them and {@link RetryTask} moves on
 * after one second; otherwise {@link UserDrinksListener} reads them once.
 */
public final class CompletionTokenListener implements OnCompleteListener<GetTokenResult> {
    public final SyncManager syncManager;
    public final int kind;

    public CompletionTokenListener(SyncManager syncManager, int kind) {
        this.syncManager = syncManager;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<GetTokenResult> task) {
        final SyncManager s = syncManager;
        // Every step first drops the previous step's listeners, then stops if the sync was
        // cancelled.
        s.cancelListeners();
        if (s.cancelled) {
            return;
        }
        // The day's node of the user stored by the auth step, for the day in the sync settings.
        s.entriesRef = RemoteLogger.userRef(s.syncState.user)
                .child("con-drnk-del-pen")
                .child(DateFormats.dayKey(s.syncState.settings.day));

        if (s.useTimer) {
            s.entryChangeListener = new EntryChangeListener(s);
            // The task runs 1000 ms after scheduling, with whatever child events have arrived by
            // then.
            s.timer = new Timer();
            s.timer.schedule(new RetryTask(s), 1000L);
            s.entriesRef.addChildEventListener(s.entryChangeListener);
        } else {
            // A value listener delivers the whole day's node in one call, however many drinks it
            // holds.
            s.userDrinksListener = new UserDrinksListener(s);
            s.entriesRef.addValueEventListener(s.userDrinksListener);
        }
    }
}
