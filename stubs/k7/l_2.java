// Stand-in for DivKit's DivExtensionHandler (obfuscated name; DivKit is not served).
package k7;

/** An extension of a div view; {@code a} tells whether it handles the div data. */
public interface l_2 {
    boolean a(J8.V_2 divData, app.view.DivView view, x8.d_2 resolver);
}
