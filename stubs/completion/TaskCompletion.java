// Stand-in for a library-internal type named by the merged CallbackAdapter (completion.TaskCompletion; not served): keeps the last outcome published to it.
package completion;

import results.Outcome;
import source.TaskSource;

public class TaskCompletion implements TaskSource {

    public Outcome outcome;

    @Override
    public void publish(Outcome outcome) {
        this.outcome = outcome;
    }
}
