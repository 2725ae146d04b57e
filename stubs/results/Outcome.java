// Stand-in for a library-internal type named by the merged CallbackAdapter (results.Outcome, a task outcome of a Firebase/Play services internal; not served): carries a value or an error.
package results;

public final class Outcome {

    public final Object value;
    public final Exception error;

    private Outcome(Object value, Exception error) {
        this.value = value;
        this.error = error;
    }

    public static Outcome success(Object value) {
        return new Outcome(value, null);
    }

    public static Outcome failure(Exception error) {
        return new Outcome(null, error);
    }
}
