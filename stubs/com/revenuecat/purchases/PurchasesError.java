// Stand-in for RevenueCat PurchasesError (billing, not served).
package com.revenuecat.purchases;

/**
 * Holds only a message; RevenueCat's error also carries an error code.
 */
public final class PurchasesError {

    private final String message;

    public PurchasesError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PurchasesError(" + message + ")";
    }
}
