// Stand-in for a library-internal task registry named by the merged app.ui.TaskRunnable (tasks.TaskRegistry; its library is not identified, not served): only its entry type is used.
package tasks;

public class TaskRegistry {

    /** The registry's record of one submitted task. */
    public static class Entry {
    }
}
