// Stand-in for Firebase's component factory (com.google.firebase:firebase-components; not served by the registry).
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
