package menus;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Colouring of toolbar menus and of the white-on-dark rows that can be greyed out (a part of the
 * daily target that a fixed value overrides), and the orientation check that goes with the
 * layouts.
 */
public final class MenuTinter {

    /** White at 38 % opacity, the colour of disabled content on the app's dark background. */
    public static final int DISABLED_COLOR = 0x61FFFFFF;

    private MenuTinter() {
    }

    /**
     * Tints every item icon of the menu with color at alpha (0..255); items without an icon are
     * left alone.
     */
    public static void tint(Menu menu, int color, int alpha) {
        if (menu == null) {
            return;
        }
        // Only top-level items are tinted; icons inside submenus are left as they are.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // mutate() keeps other users of the same drawable resource untouched.
                Drawable tinted = DrawableCompat.wrap(icon.mutate());
                DrawableCompat.setTint(tinted, color);
                // The tint sets the colour and alpha sets the opacity on top of it, for example
                // 128 for half.
                tinted.setAlpha(alpha);
                // The wrapped drawable must be set back, because on older platforms the tint lives
                // on the wrapper.
                item.setIcon(tinted);
            }
        }
    }

    /** Greys out an icon. */
    public static void tintDisabled(ImageView imageView) {
        // SRC_IN keeps the icon's shape and replaces all of its colours with the grey; 0x61 is 97
        // of 255, about 38 %.
        imageView.setColorFilter(DISABLED_COLOR, PorterDuff.Mode.SRC_IN);
    }

    /** Shows an icon in its own colours again (undoes tintDisabled). */
    public static void tintEnabled(ImageView imageView) {
        // This removes any colour filter, not only the one tintDisabled set.
        imageView.clearColorFilter();
    }

    /** Greys out a text. */
    public static void colorDisabled(TextView textView) {
        textView.setTextColor(DISABLED_COLOR);
    }

    /** Whether the screen is in landscape orientation. */
    public static boolean isLandscape(Context context) {
        // Any other orientation, undefined included, gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
