package common;

import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.AccountActivity;

import e.CrashLogger;

/**
 * End of the account screen's logout: signed out, the app starts again from its launcher screen
 * (which signs a user in anew) with its other screens closed; a failed logout leaves the account
 * screen usable and says so.
 */
public final class LogoutListener implements OnCompleteListener<Void> {

    public final AccountActivity activity;

    public LogoutListener(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // The result can arrive after the screen is closing; then there is no toast and no
        // restart.
        if (activity.isFinishing()) {
            return;
        }
        if (!task.isSuccessful()) {
            if (task.getException() != null) {
                CrashLogger.logException(task.getException());
            }
            activity.hideLoading();
            Toast.makeText(activity, R.string.error_updating_user, Toast.LENGTH_LONG).show();
            return;
        }
        // The launcher intent can be null when the package has no launcher screen; then this
        // screen only closes.
        Intent restart = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (restart != null) {
            // CLEAR_TASK with NEW_TASK drops every screen of the old task, so Back cannot lead to
            // a signed-in screen.
            restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(restart);
        }
        activity.finish();
    }
}
