// Stand-in for AppLovin MAX's MaxAdFormat (com.applovin:applovin-sdk is not served).
package com.applovin.mediation;

/** The format of a MAX ad. */
public class MaxAdFormat {
    public static final MaxAdFormat NATIVE = new MaxAdFormat("NATIVE");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
