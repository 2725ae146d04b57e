// Stand-in for Firebase Messaging's queue kept in preferences (renamed; not served).
package messaging;

import android.content.SharedPreferences;

import java.util.ArrayDeque;

/**
 * Only stores its fields: items start empty and the preferences are never read or written, unlike
 * Firebase Messaging's queue, which loads and saves its items under the key.
 */
public final class PreferenceQueue {

    public final ArrayDeque<String> items = new ArrayDeque<>();
    public final SharedPreferences preferences;
    public final String queueKey;
    public final String separator;

    public PreferenceQueue(SharedPreferences preferences, String queueKey, String separator) {
        this.preferences = preferences;
        this.queueKey = queueKey;
        this.separator = separator;
    }
}
