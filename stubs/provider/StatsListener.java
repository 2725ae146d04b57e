// Stand-in for a DivKit data-tag sender (named stats.StatsListener in app/div/binding/UsageListener.kt, which clashes with the app's stats.StatsListener; DivKit is not served).
package provider;

/** Receives the value sent for a div's data tag; here it keeps nothing. */
public interface StatsListener {
    void sendTag(String dataTag, String value);
}
