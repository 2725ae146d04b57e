package bratevel;

import androidx.activity.result.ActivityResultCallback;

import app.ui.BaseActivity;

import java.util.Set;

/**
 * Hands the Health Connect permission answer of a screen to its waiting host.
 */
public final class ResolutionResponder implements ActivityResultCallback<Set<String>> {

    private final BaseActivity activity;

    public ResolutionResponder(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Set<String> granted) {
        if (activity.host != null) {
            activity.host.onResult(granted.contains("android.permission.health.READ_HYDRATION")
                    && granted.contains("android.permission.health.WRITE_HYDRATION"));
        }
    }
}
