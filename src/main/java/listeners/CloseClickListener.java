package listeners;

import android.view.View;

import com.valrato.water.alarm.ui.pro.ProActivity;

/** The paywall's close button: leaves like the back key (first use goes on to the main screen). */
public final class CloseClickListener implements View.OnClickListener {

    private final ProActivity activity;

    public CloseClickListener(ProActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Going through onBackPressed keeps a single exit path, so the first-use move to the main
        // screen happens here as well.
        activity.onBackPressed();
    }
}
