/*
 * Dialog button handler that dispatches on its type code. Code 0 opens the premium gate for a
 * WeatherChooserDialog's activity, 1 hands the dialog and button index to a static helper on the
 * owner's class, and any other code dismisses a ConfirmDialogFragment. The owner must be of the
 * type its code expects.
 */
package target;

import android.content.DialogInterface;

import dialogs.ConfirmDialogFragment;
import premium.PremiumGate;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object owner;

    public DialogButtonListener(Object obj, int i) {
        this.type = i;
        this.owner = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.owner;
        switch (this.type) {
            case 0: {
                String unused = WeatherChooserDialog.TAG;
                PremiumGate.show(((WeatherChooserDialog) obj).getActivity(), "auto-weather-premium");
                return;
            }
            case 1:
                com.vungle.ads.internal.presenter.h_2.a((com.vungle.ads.internal.presenter.h_2) obj, dialogInterface, i);
                return;
            default: {
                int i2 = ConfirmDialogFragment.requestId;
                ((ConfirmDialogFragment) obj).dismiss();
                return;
            }
        }
    }
}
