// Stand-in for DivKit's DivData (obfuscated name; DivKit is not served).
package J8;

/** The data of a div layout. */
public class V_2 {
}
