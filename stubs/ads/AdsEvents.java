// Stand-in for ZipoApps PremiumHelper's ad event names (renamed; not served): no ad is loaded.
package ads;

public final class AdsEvents {

    private AdsEvents() {
    }

    public enum AdType {
        NATIVE
    }
}
