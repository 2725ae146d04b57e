/*
 * Base for the diary screen's fragments. It is an AuthStateListener whose callbacks do nothing
 * unless a subclass overrides onReady, onUserChanged or onDataChanged. It drops the listener
 * registered under the key "DiaryFragment" from AppState at pause, state saving, stop and view
 * destruction, so session events stop once the fragment leaves the foreground.
 */
package app.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.handlers.AppState;
import app.handlers.AuthStateListener;

import com.google.firebase.auth.FirebaseUser;

import com.google.firebase.database.DataSnapshot;

public abstract class DiaryFragmentBase extends Fragment implements AuthStateListener {
    @Override
    public final void onDestroyView() {
        AppState.unregister("DiaryFragment");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        AppState.unregister("DiaryFragment");
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        AppState.unregister("DiaryFragment");
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onStop() {
        AppState.unregister("DiaryFragment");
        super.onStop();
    }

    @Override // app.handlers.AuthStateListener
    public void onReady() {
    }

    @Override // app.handlers.AuthStateListener
    public void onUserChanged() {
    }

    /**
     * Final and empty, so sign-in and sign-out events never reach a subclass.
     */
    @Override // app.handlers.AuthStateListener
    public final void onSignedIn(FirebaseUser firebaseUser) {
    }

    @Override // app.handlers.AuthStateListener
    public void onDataChanged(DataSnapshot snapshotEvent) {
    }

    @Override // app.handlers.AuthStateListener
    public final void onSignedOut(FirebaseUser firebaseUser) {
    }
}
