// Stand-in for RevenueCat's common AttributionNetwork (billing, not served): the same networks and server values.
package com.revenuecat.purchases.common.attribution;

public enum AttributionNetwork {
    ADJUST(1),
    APPSFLYER(2),
    BRANCH(3),
    TENJIN(4),
    FACEBOOK(5),
    MPARTICLE(6);

    private final int serverValue;

    AttributionNetwork(int serverValue) {
        this.serverValue = serverValue;
    }

    public int getServerValue() {
        return serverValue;
    }
}
