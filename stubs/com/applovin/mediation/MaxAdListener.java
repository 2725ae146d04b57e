// Stand-in for AppLovin MAX's MaxAdListener (the SDK is not served): told of ad events; no ad loads here.
package com.applovin.mediation;

public interface MaxAdListener {
}
