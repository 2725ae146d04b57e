// Stand-in for a library error collector merged into app.handlers.CallbackHandler (library not identified; not served).
package app.errors;

import java.util.ArrayList;
import java.util.List;

import app.listeners.ErrorListener;

/** Keeps the errors reported to it and passes each on to its listener. */
public final class ErrorCollector {

    public final List<Exception> errors = new ArrayList<>();
    public final ErrorListener listener;

    public ErrorCollector(ErrorListener listener) {
        this.listener = listener;
    }
}
