// Stand-in for DivKit's DivExtensionController (obfuscated name; DivKit is not served).
package k7;

import java.util.ArrayList;
import java.util.List;

/** Holds the extension handlers of a div view; none are registered here. */
public final class m_2 {
    /** The registered handlers, in order. */
    public final List<l_2> a = new ArrayList<>();
}
