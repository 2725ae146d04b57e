// Stand-in for Firebase (not served by the registry): the error a call reports when the network fails.
package com.google.firebase;

public class FirebaseNetworkException extends Exception {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
