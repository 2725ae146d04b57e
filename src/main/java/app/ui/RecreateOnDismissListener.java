package app.ui;

import android.content.DialogInterface;

import com.valrato.water.alarm.ui.RestartableActivity;

public final class RecreateOnDismissListener implements DialogInterface.OnClickListener {
    public final RestartableActivity activity;

    public RecreateOnDismissListener(RestartableActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RestartableActivity activity = this.activity;
        activity.getClass();

        dialogInterface.dismiss();

        activity.recreate();
    }
}
