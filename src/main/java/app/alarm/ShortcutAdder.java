/*
 * Adds a list of shortcuts to the shortcut manager as dynamic shortcuts through one static call.
 */
package app.alarm;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.ArrayList;

public final class ShortcutAdder {
    public static void addDynamicShortcuts(ShortcutManager shortcutManager, ArrayList<ShortcutInfo> list) {
        shortcutManager.addDynamicShortcuts(list);
    }
}
