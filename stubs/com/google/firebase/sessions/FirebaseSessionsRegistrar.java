// Stand-in for Firebase Sessions' component registrar (firebase-sessions is not served): no sessions are reported, so no component.
package com.google.firebase.sessions;

import com.google.firebase.components.ComponentContainer;

public class FirebaseSessionsRegistrar {

    /** A sessions component; the stand-in has none and gives null. */
    public static Object b(ComponentContainer container) {
        return null;
    }
}
