// Stand-in for DivKit's Div (com.yandex.div2.Div, renamed app.factory.Div; DivKit is not served): a div without items.
package app.factory;

import java.util.Collections;
import java.util.List;

/** One div of a layout; the stand-in's divs hold no items. */
public class Div {

    /** The div's child items; empty here. */
    public List<DivChild> items() {
        return Collections.emptyList();
    }
}
