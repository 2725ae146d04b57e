package app.compat;

import android.content.Context;
import android.content.pm.ShortcutInfo;

/**
 * Creates the builders of the app's dynamic shortcuts (Android 7.1, API 25, and later).
 */
public final class ShortcutBuilders {

    private ShortcutBuilders() {
    }

    /** A new builder for the shortcut of this id; the id is the cup's id. */
    public static ShortcutInfo.Builder newBuilder(Context context, String id) {
        // Call only when ShortcutSupport.check() is true; ShortcutInfo.Builder is missing below
        // API 25.
        return new ShortcutInfo.Builder(context, id);
    }
}
