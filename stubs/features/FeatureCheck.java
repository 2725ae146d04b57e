// Stand-in for a library-internal feature check named by the merged TransportContextQuery (renamed features.FeatureCheck; its library is not served).
package features;

public interface FeatureCheck {
    boolean isAvailable();
}
