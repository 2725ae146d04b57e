// Stand-in for a DivKit data-tag source (renamed provider.StatsSource; DivKit is not served).
package provider;

/** Where the data tags of div views come from. */
public interface StatsSource {
}
