/*
 * Waits for app state, then either hands the handler's intent to a background WeightTask when a
 * signed-in session exists, or finishes the handler's pending broadcast and removes its listener.
 * A user change is handled the same way as readiness, and data, sign-in and sign-out events are
 * ignored.
 */
package app.alarm;

import android.content.Intent;

import com.google.firebase.auth.FirebaseUser;

import app.handlers.AppState;
import app.handlers.AuthStateListener;

import com.google.firebase.database.DataSnapshot;

public final class AuthStateListenerImpl implements AuthStateListener {

    public final WeightIntentHandler handler;
    public AuthStateListenerImpl(WeightIntentHandler handler1) {
        handler = handler1;
    }
    @Override
    public final void onReady() {
        // Both checks must hold. If either fails, the broadcast is finished with no weight work
        // done.
        if (AppState.isSignedIn() && AppState.hasSession())
            (new WeightIntentHandler.WeightTask(handler.contextRef.get(), handler.tag, handler.pendingResult)).
            execute(new Intent[] {
                handler.intent
            });
        else
            WeightIntentHandler.finishPending(handler.contextRef, handler.tag, handler.pendingResult);
    }
    @Override
    public final void onDataChanged(DataSnapshot dataSnapshot) {

    }

    @Override
    public final void onSignedIn(FirebaseUser user) {


    }

    @Override
    public final void onSignedOut(FirebaseUser user) {

    }

    @Override
    public final void onUserChanged() {
        onReady();
    }

}
