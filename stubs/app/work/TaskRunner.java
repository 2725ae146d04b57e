// Stand-in for a library-internal task runner named by the merged app.tasks.TaskDispatcher (app.work.TaskRunner; its library is not served): only its options type is used.
package app.work;

public class TaskRunner {

    /** Receives the string items handed to the runner's task. */
    public interface TaskOptions {
        void accept(String item);
    }
}
