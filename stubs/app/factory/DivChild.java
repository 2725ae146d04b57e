// Stand-in for DivKit's child div item (renamed app.factory.DivChild; DivKit is not served).
package app.factory;

/** A child item of a div. */
public class DivChild {
}
