// Stand-in for AppLovin MAX's MaxAd (com.applovin:applovin-sdk is not served).
package com.applovin.mediation;

/** A loaded MAX ad and its revenue. */
public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    double getRevenue();

    String getRevenuePrecision();
}
