// Stand-in for Yandex DivKit's Disposable (renamed lifecycle.Disposable; DivKit is not served): a subscription that can be closed.
package lifecycle;

public interface Disposable {

    /** A subscription with nothing to close. */
    Disposable NONE = new Disposable() {
        @Override
        public void close() {
        }
    };

    void close();
}
