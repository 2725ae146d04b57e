// Stand-in for FirebaseUI Auth's PendingIntentRequiredException (firebase-ui-auth needs firebase-auth, not served).
package com.firebase.ui.auth.data.model;

import android.app.PendingIntent;

import com.firebase.ui.auth.FirebaseUiException;

/** A failure that the caller resolves by starting the pending intent for the request code. */
public class PendingIntentRequiredException extends FirebaseUiException {

    private final PendingIntent pendingIntent;
    private final int requestCode;

    public PendingIntentRequiredException(PendingIntent pendingIntent, int requestCode) {
        // Error code 0 with no message here, unlike FirebaseUI, which sets a message.
        super(0, null, null);
        this.pendingIntent = pendingIntent;
        this.requestCode = requestCode;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
