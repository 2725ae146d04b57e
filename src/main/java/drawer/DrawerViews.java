package drawer;

import android.view.View;

/**
 * The drawer's views in the main screen: the panel that slides in.
 */
public final class DrawerViews {

    /**
     * The panel that slides in, held as given.
     */
    public final View panel;

    public DrawerViews(View panel) {
        this.panel = panel;
    }
}
