// Stand-in for a library-internal type named by the merged CallbackAdapter (deferred.Provider, Firebase components' Provider; Firebase is not served).
package deferred;

public interface Provider<T> {

    T get();
}
