package drawer;

import com.valrato.water.alarm.ui.MainActivity;

/**
 * What the main screen hands its pages to reach the drawer: the screen's views.
 */
public final class DrawerHost {

    /**
     * The main screen's binding, held as given.
     */
    public final MainActivity.Binding layout;

    public DrawerHost(MainActivity.Binding layout) {
        this.layout = layout;
    }
}
