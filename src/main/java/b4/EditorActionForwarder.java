package b4;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valrato.water.alarm.ui.team.PublicNameActivity;

/**
 * The keyboard's done (or enter) key on the public-name screen submits the name, as the finish
 * button does.
 */
public final class EditorActionForwarder implements TextView.OnEditorActionListener {

    public final PublicNameActivity activity;

    public EditorActionForwarder(PublicNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware enter may come with another action id; only its key-down counts, so the
        // key-up does not submit a second time.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == EditorInfo.IME_ACTION_DONE || enter) {
            activity.submitName();
            // True consumes the action, so the keyboard's default handling does not run.
            return true;
        }
        // Other actions keep their default behaviour.
        return false;
    }
}
