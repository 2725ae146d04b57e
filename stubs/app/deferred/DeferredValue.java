// Stand-in for Firebase's inject.Deferred (moved to app.deferred by the renamer; firebase-components not served).
package app.deferred;

/** A component that may become available later; only its handler type is used. */
public interface DeferredValue<T> {

    /** Runs once the component is available. */
    interface Handler<T> {
        void handle(ValueProvider<T> provider);
    }
}
