// Stand-in for the Samsung Health data SDK's permission token callback (renamed app.health.sdk.PermissionTokenCallback, a remote callback; the SDK is not served).
package app.health.sdk;

import android.os.RemoteException;

public interface PermissionTokenCallback {

    /** Receives the stored token, empty when none was stored. */
    void onSuccess(String token) throws RemoteException;
}
