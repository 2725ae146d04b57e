// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (a link service; not served by the registry): builds links locally.
package com.google.firebase.dynamiclinks;

/** Entry point: createDynamicLink() gives a builder whose links are made on the device. */
public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    protected FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
