// Stand-in for Firebase's inject.Provider (moved to app.deferred by the renamer; firebase-components not served).
package app.deferred;

/** Supplies a component instance. */
public interface ValueProvider<T> {
    T get();
}
