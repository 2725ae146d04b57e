// Stand-in for a library layout (widget.ContentLayout, renamed and not identified; only a merged runnable's requestLayout reaches it).
package widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ContentLayout extends FrameLayout {

    public ContentLayout(Context context) {
        super(context);
    }
}
