// Stand-in for DivKit's DivViewFacade (obfuscated name; DivKit is not served).
package j7;

/** What a div view offers to the code around it; app.view.DivView implements it. */
public interface w_2 {
}
