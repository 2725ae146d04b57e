package app.compat;

import android.os.Build;

/**
 * Whether this Android version has app shortcuts (ShortcutManager and ShortcutInfo came with
 * Android 7.1, API 25).
 */
public final class ShortcutSupport {

    private ShortcutSupport() {
    }

    /** True from API 25 on; the shortcut classes must not be used below it. */
    public static boolean check() {
        // N_MR1 is API 25, the first version with ShortcutManager.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }
}
