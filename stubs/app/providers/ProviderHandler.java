// Stand-in for a FirebaseUI Auth provider view model (moved to app.providers by the renamer; firebase-ui-auth not served).
package app.providers;

import app.result.Outcome;

/** Publishes the outcome of a provider sign-in. */
public class ProviderHandler {

    public Outcome result;

    public void setResult(Outcome outcome) {
        this.result = outcome;
    }
}
