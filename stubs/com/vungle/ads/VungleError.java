// Stand-in for Vungle's VungleError (the Vungle ads SDK is not served): an ad error; none occurs here, as no ad loads.
package com.vungle.ads;

public class VungleError extends Exception {

    public VungleError() {
        super();
    }

    public VungleError(String message) {
        super(message);
    }
}
