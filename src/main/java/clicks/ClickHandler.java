package clicks;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets one click through per MIN_INTERVAL_MS: a second tap while the first
 * one's screen is still opening is dropped, so a row does not start its screen twice.
 */
public abstract class ClickHandler implements View.OnClickListener {

    /** Taps closer together than this count as one. */
    public static final long MIN_INTERVAL_MS = 500L;

    /**
     * Starts one interval back so the first click passes even when elapsedRealtime is still near
     * zero after boot.
     */
    private long lastClickTime = -MIN_INTERVAL_MS;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        // Dropped taps do not move the window.
        lastClickTime = now;
        onViewClicked(view);
    }

    /** The click, at most one per MIN_INTERVAL_MS. */
    public abstract void onViewClicked(View view);
}
