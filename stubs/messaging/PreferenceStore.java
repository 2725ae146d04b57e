// Stand-in for Firebase Messaging's preference file access (renamed; not served).
package messaging;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore {

    private PreferenceStore() {
    }

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }
}
