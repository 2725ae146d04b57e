// Stand-in for Firebase Analytics' connector registrar (firebase-analytics is not served by the registry): its component is the container's FirebaseAnalytics-backed connector, here none.
package com.google.firebase.analytics.connector.internal;

import com.google.firebase.components.ComponentContainer;

public class AnalyticsConnectorRegistrar {

    /** The analytics connector component; the stand-in has no connector and gives null. */
    public static Object _lambda$getComponents$0(ComponentContainer container) {
        return null;
    }
}
