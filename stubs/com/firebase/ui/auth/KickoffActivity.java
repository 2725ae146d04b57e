// Stand-in for FirebaseUI Auth's sign-in screen (KickoffActivity; sign-in UI, not served): no provider is asked, the local user is signed in at once and the screen answers RESULT_OK with its IdpResponse.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

public class KickoffActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String idpToken = "local.google." + Long.toString(System.currentTimeMillis(), 36);
        setResult(RESULT_OK, new IdpResponse(idpToken).toIntent());
        finish();
    }
}
