// Stand-in for a Firebase internal task queue (moved to app.queue by the renamer; not served).
package app.queue;

import com.google.android.gms.tasks.TaskCompletionSource;

/** A queue of work whose entries complete a task once they ran. */
public final class TaskQueue {

    private TaskQueue() {
    }

    /** A queued entry and the task its completion sets. */
    public static final class Pending {
        public final TaskCompletionSource<Void> result = new TaskCompletionSource<>();
    }
}
