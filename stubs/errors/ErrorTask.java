// Stand-in for a library-internal type named by the merged CallbackAdapter (errors.ErrorTask; not served): keeps the last outcome published to it.
package errors;

import results.Outcome;
import source.TaskSource;

public class ErrorTask implements TaskSource {

    public Outcome outcome;

    @Override
    public void publish(Outcome outcome) {
        this.outcome = outcome;
    }
}
