// Stand-in for FirebaseUI Auth's FirebaseUiException (firebase-ui-auth needs firebase-auth, which the registry doesn't serve).
package com.firebase.ui.auth;

/** A FirebaseUI sign-in error with its error code. */
public class FirebaseUiException extends Exception {

    private final int errorCode;

    public FirebaseUiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = code;
    }

    public final int getErrorCode() {
        return errorCode;
    }
}
