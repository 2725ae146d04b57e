package dialogs;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialogs (the daily target's number, weight, lifestyle and weather choosers,
 * confirmations): an AppCompat dialog fragment that is not shown once the fragment manager has
 * saved its state.
 */
public class BaseDialogFragment extends AppCompatDialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing after the state is saved would commit the fragment transaction too late and
        // throw, so the dialog is dropped instead.
        if (manager == null || manager.isStateSaved()) {
            return;
        }
        super.show(manager, tag);
    }
}
