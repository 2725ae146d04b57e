// Stand-in for Firebase A/B Testing's component registrar (firebase-abt is not served): there are no experiments, so no component.
package com.google.firebase.abt.component;

import com.google.firebase.components.ComponentContainer;

public class AbtRegistrar {

    /** The A/B testing component; the stand-in has none and gives null. */
    public static Object a(ComponentContainer container) {
        return null;
    }
}
