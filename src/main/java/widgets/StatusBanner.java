package widgets;

import android.view.View;

/**
 * A banner view shown for a while. {@code timestamp} is when it was last shown (0 while hidden);
 * the SwitchRunnable of kind 4, posted for after the display time, hides the view and clears the
 * timestamp.
 */
public final class StatusBanner {

    /** When the banner was last shown, in epoch millis; 0 while hidden. */
    public long timestamp;

    /** The banner's view. */
    public final View view;

    /**
     * timestamp starts at 0, so a new banner counts as hidden until it is shown.
     */
    public StatusBanner(View view) {
        this.view = view;
    }
}
