// Stand-in for a library-internal type named by the merged CallbackAdapter (deferred.Deferred, Firebase components' Deferred; Firebase is not served): hands its provider to a handler once available.
package deferred;

public interface Deferred<T> {

    interface Handler {
        void onAvailable(Provider<?> provider);
    }

    void whenAvailable(Handler handler);
}
