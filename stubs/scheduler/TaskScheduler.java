// Stand-in for a library-internal type named by the merged CallbackAdapter (scheduler.TaskScheduler, a library scheduler whose options only pick a constructor; not served).
package scheduler;

public class TaskScheduler {

    public static final class TaskOptions {
    }
}
