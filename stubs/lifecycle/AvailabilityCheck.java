// Stand-in for a library-internal check named by the merged TransportContextQuery (renamed lifecycle.AvailabilityCheck; its library is not served).
package lifecycle;

public interface AvailabilityCheck {
    boolean isAvailable();
}
