// Stand-in for DivKit's log Severity (obfuscated name; DivKit is not served).
package z8;

/** Log severity. */
public enum a_2 {
    DEBUG
}
