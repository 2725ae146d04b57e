// Stand-in for a library-internal type named by the merged CallbackAdapter (startup.Initializer, started once its provider is available; not served).
package startup;

public interface Initializer {

    void start();
}
