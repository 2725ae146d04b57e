package com.valrato.water.alarm.iab.impl;

/**
 * Exception thrown when something went wrong with in-app billing
 */
public class IabException extends Exception {
    /**
     * The billing result this exception carries; getResult() returns it to callers.
     */
    IabResult result;

    /**
     * Creates an instance
     *
     * @param r in-app billing response
     */
    public IabException(IabResult r) {
        this(r, null);
    }

    /**
     * Creates an instance
     *
     * @param response in-app billing response
     * @param message  message
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * Creates an instance
     *
     * @param r     in-app billing response
     * @param cause cause
     */
    public IabException(IabResult r, Exception cause) {
        // The exception message is taken from the result, so r must not be null.
        super(r.getMessage(), cause);
        result = r;
    }

    /**
     * Creates an instance
     *
     * @param response in-app billing response
     * @param message  message
     * @param cause    cause
     */
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns in-app billing response
     *
     * @return in-app billing response
     */
    public IabResult getResult() {
        return result;
    }
}
