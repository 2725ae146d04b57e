// Stand-in for a library-internal executor holder named by the merged app.ui.TaskRunnable (tasks.TaskExecutor; its library is not identified, not served): the executor its tasks run on.
package tasks;

import java.util.concurrent.Executor;

public class TaskExecutor {

    public final Executor executor;

    public TaskExecutor(Executor executor) {
        this.executor = executor;
    }
}
