// Stand-in for Firebase common's component registrar (firebase-common is not served): its value cleaning for library version tags.
package com.google.firebase;

public class FirebaseCommonRegistrar {

    /** The value with spaces and slashes replaced by underscores, as a user-agent tag needs. */
    public static String a(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
