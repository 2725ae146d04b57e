// Stand-in for Firebase's component container (com.google.firebase:firebase-components; not served by the registry): hands out a component by its class.
package com.google.firebase.components;

public interface ComponentContainer {
    <T> T get(Class<T> anInterface);
}
