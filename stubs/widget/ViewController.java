// Stand-in for a library-internal type named by the merged CallbackAdapter (widget.ViewController; a library view controller, not identified): the callback type only.
package widget;

public interface ViewController {

    interface Callback {
    }
}
