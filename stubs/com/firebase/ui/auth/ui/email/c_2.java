// Stand-in for a FirebaseUI Auth e-mail screen (obfuscated ui.email.c_2; FirebaseUI needs firebase-auth, which is not served): only the view the merged runnable shows.
package com.firebase.ui.auth.ui.email;

import android.view.View;

public class c_2 {

    /** The screen's view holder. */
    public Views h;

    public static class Views {
        /** The progress view. */
        public View j;
    }
}
