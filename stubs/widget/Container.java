// Stand-in for a library-internal type named by the merged CallbackAdapter (widget.Container; a library list container, not identified): asks its provider for the items.
package widget;

import java.util.List;

public interface Container {

    interface ItemsProvider {
        List<?> items();
    }
}
