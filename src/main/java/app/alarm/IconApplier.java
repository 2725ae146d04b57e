/*
 * Sets an icon on a shortcut builder through one static call.
 */
package app.alarm;

import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;

public final class IconApplier {
    public static void applyIcon(ShortcutInfo.Builder builder, Icon icon) {
        builder.setIcon(icon);
    }
}
