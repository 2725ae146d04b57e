// Stand-in for a library-internal type named by the merged CallbackAdapter (transport.Transformer, Firebase datatransport's payload transformer; not served).
package transport;

public interface Transformer {

    Object apply(Object input);
}
