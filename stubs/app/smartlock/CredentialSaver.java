// Stand-in for FirebaseUI Auth's SmartLockHandler (moved to app.smartlock by the renamer; firebase-ui-auth not served).
package app.smartlock;

import app.result.Outcome;

/** Saves the signed-in user's credential and publishes the outcome with the sign-in response. */
public class CredentialSaver {

    /** The sign-in response that a successful save hands on. */
    public Object credential;

    public Outcome result;

    public void setResult(Outcome outcome) {
        this.result = outcome;
    }
}
