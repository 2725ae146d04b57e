package propage;

import android.content.DialogInterface;

import com.valrato.water.alarm.ui.pro.ProActivity;

/** OK on the paywall's purchase dialog: returns the bought sku to the caller. */
public final class DialogOkListener implements DialogInterface.OnClickListener {

    private final ProActivity activity;
    private final String sku;

    public DialogOkListener(ProActivity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Finishes the paywall and hands the sku back to whoever opened it, as a cancel does.
        activity.finishWithResult(sku);
    }
}
