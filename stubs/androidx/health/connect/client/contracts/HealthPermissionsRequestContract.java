// Stand-in for the Health Connect client's permission contract (Health Connect is a host app that
// the registry doesn't serve): asks the provider app for the permissions, answers the granted ones.
package androidx.health.connect.client.contracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class HealthPermissionsRequestContract extends ActivityResultContract<Set<String>, Set<String>> {

    public static final String ACTION = "androidx.health.ACTION_REQUEST_PERMISSIONS";
    public static final String EXTRA_PERMISSIONS = "androidx.health.EXTRA_PERMISSIONS";

    private final String providerPackageName;

    public HealthPermissionsRequestContract(String providerPackageName) {
        this.providerPackageName = providerPackageName;
    }

    @Override
    public Intent createIntent(Context context, Set<String> permissions) {
        return new Intent(ACTION).setPackage(providerPackageName)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
    }

    @Override
    public Set<String> parseResult(int resultCode, Intent intent) {
        ArrayList<String> granted = intent == null ? null : intent.getStringArrayListExtra(EXTRA_PERMISSIONS);
        return granted == null ? Collections.emptySet() : new HashSet<>(granted);
    }
}
