// Stand-in for DivKit's Div2View (com.yandex.div.core.view2.Div2View; DivKit is not served). Also named F7.o_2.
package app.view;

import android.content.Context;
import android.widget.FrameLayout;

/** The view that shows one div; here it shows nothing and has no extensions. */
public class DivView extends FrameLayout implements j7.w_2 {

    private final DataTag dataTag = new DataTag("");
    private final Component div2Component = new Component();

    public DivView(Context context) {
        super(context);
    }

    /** Tag of the div data shown, {@code a} is its id. */
    public DataTag getDataTag() {
        return dataTag;
    }

    /** Log id of this view's scope. */
    public String getLogId() {
        return "";
    }

    /** The view's component, which holds the extension controller. */
    public Component getDiv2Component() {
        return div2Component;
    }

    /** DivDataTag: the id of a div data. */
    public static final class DataTag {
        public final String a;

        public DataTag(String id) {
            this.a = id;
        }
    }

    /** Div2Component: {@code v()} gives the extension controller. */
    public static final class Component {
        private final k7.m_2 extensions = new k7.m_2();

        public k7.m_2 v() {
            return extensions;
        }
    }
}
