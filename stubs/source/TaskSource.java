// Stand-in for a library-internal type named by the merged CallbackAdapter (source.TaskSource; not served): receives a task's outcome.
package source;

import results.Outcome;

public interface TaskSource {

    void publish(Outcome outcome);
}
