// Stand-in for FirebaseUI Auth's data.model.Resource (moved to app.result by the renamer; firebase-ui-auth not served).
package app.result;

/** The result a FirebaseUI view model publishes: a value or the exception that ended the work. */
public final class Outcome {

    public final Object value;
    public final Exception exception;

    /**
     * No loading state, unlike FirebaseUI's Resource.
     */
    private Outcome(Object value, Exception exception) {
        this.value = value;
        this.exception = exception;
    }

    public static Outcome success(Object value) {
        return new Outcome(value, null);
    }

    public static Outcome failure(Exception exception) {
        return new Outcome(null, exception);
    }
}
