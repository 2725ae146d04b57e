package target;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done key in the number picker confirms the value, as the confirm button does.
 */
public final class VolumeEditorActionListener implements TextView.OnEditorActionListener {

    public final NumberPickerDialog dialog;

    public VolumeEditorActionListener(NumberPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // A hardware Enter counts only on key down, so one press confirms once and not again on
        // key up.
        boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == EditorInfo.IME_ACTION_DONE || enterKey) {
            dialog.confirmValue();
            // Returning true marks the action handled; other actions return false and keep their
            // default handling.
            return true;
        }
        return false;
    }
}
