package bratevel;

import androidx.activity.result.ActivityResultCallback;

import app.ui.BaseActivity;

import java.util.Set;

/**
 * Hands the Health Connect permission answer of a screen to its waiting host. Built with a
 * {@link SyncManager}, it instead answers a partner's {@link PartnerConnection#needsResolution}
 * check and lets the sync go on with the next partner.
 */
public final class ResolutionResponder implements ActivityResultCallback<Set<String>>, PartnerConnection.ResolutionRequest {

    private final BaseActivity activity;
    private final SyncManager syncManager;

    public ResolutionResponder(BaseActivity activity) {
        this.activity = activity;
        this.syncManager = null;
    }

    public ResolutionResponder(SyncManager syncManager) {
        this.activity = null;
        this.syncManager = syncManager;
    }

    /**
     * Called by a partner once it knows whether it needs a resolution (a permission flow). The sync
     * goes on either way: a partner without permission answers its later reads and writes with
     * nothing.
     */
    public void respond(PartnerConnection connection, boolean resolutionRequired) {
        // Built for a screen, the answer is not used; only the sync form moves on.
        if (syncManager != null) {
            syncManager.processNextPartner();
        }
    }

    /**
     * Same as respond.
     */
    public void onResolutionChecked(PartnerConnection connection, boolean resolutionRequired) {
        respond(connection, resolutionRequired);
    }

    @Override
    public void onActivityResult(Set<String> granted) {
        // With no host waiting, the answer is dropped.
        if (activity != null && activity.host != null) {
            // Granted only when both hydration permissions came back; either one alone counts as
            // refused.
            activity.host.onResult(granted.contains("android.permission.health.READ_HYDRATION")
                    && granted.contains("android.permission.health.WRITE_HYDRATION"));
        }
    }
}
