// Stand-in for RevenueCat CustomerInfo (billing, not served): a customer with no active entitlement.
package com.revenuecat.purchases;

public final class CustomerInfo {

    CustomerInfo() {
    }
}
