// Stand-in for a library error listener merged into app.handlers.CallbackHandler (library not identified; not served).
package app.listeners;

/** Hears an error. */
public interface ErrorListener {
    void onError(Exception e);
}
