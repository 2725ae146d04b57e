// Stand-in for RevenueCat Purchases (billing, not served): no store, no entitlements; restore finds nothing.
package com.revenuecat.purchases;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

public final class Purchases {

    private static final String TAG = "Purchases";

    private static Purchases sharedInstance;
    private static boolean debugLogsEnabled;

    private final String apiKey;

    private Purchases(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized Purchases configure(Context context, String apiKey) {
        sharedInstance = new Purchases(apiKey);
        if (debugLogsEnabled) {
            Log.d(TAG, "configured");
        }
        return sharedInstance;
    }

    /** The configured instance; configure(...) must have run first. */
    public static synchronized Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.");
        }
        return sharedInstance;
    }

    /** Whether configure(...) has run. */
    public static synchronized boolean isConfigured() {
        return sharedInstance != null;
    }

    public static void setDebugLogsEnabled(boolean enabled) {
        debugLogsEnabled = enabled;
    }

    /** Nothing was ever bought here: answers, on the main thread, a customer without entitlements. */
    public void restorePurchases(final ReceiveCustomerInfoCallback callback) {
        if (callback == null) {
            return;
        }
        // Unlike RevenueCat, which asks the store, this always answers a customer with no
        // entitlements. onError is never called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReceived(new CustomerInfo());
            }
        });
    }

    /** Attribution networks with the number the server knows them by. */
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
}
