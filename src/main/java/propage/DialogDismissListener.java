package propage;

import android.content.DialogInterface;

import com.valrato.water.alarm.ui.pro.ProActivity;

/** The paywall's purchase dialog cancelled: the purchase still stands, so the sku is returned. */
public final class DialogDismissListener implements DialogInterface.OnCancelListener {

    private final ProActivity activity;
    private final String sku;

    public DialogDismissListener(ProActivity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling counts as OK: the purchase already stands, so the caller still gets the sku.
        activity.finishWithResult(sku);
    }
}
