// Stand-in for Firebase Messaging's start-up check (renamed; not served): nothing to set up.
package messaging;

import android.content.Context;
import android.util.Log;

public final class FirebaseSetup {

    private FirebaseSetup() {
    }

    public static void init(Context context) {
        Log.d("FirebaseMessaging", "init");
    }
}
