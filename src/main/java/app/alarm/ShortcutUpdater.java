/*
 * Passes a list of shortcuts to the shortcut manager's update call, so existing shortcuts with
 * matching ids change.
 */
package app.alarm;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.ArrayList;

public final class ShortcutUpdater {
    public static void updateShortcuts(ShortcutManager shortcutManager, ArrayList<ShortcutInfo> list) {
        shortcutManager.updateShortcuts(list);
    }
}
