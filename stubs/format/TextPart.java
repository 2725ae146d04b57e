// Stand-in for a library-internal text part named by the merged ValueFactory (renamed format.TextPart; its library is not served): appended by its text.
package format;

public interface TextPart {
}
