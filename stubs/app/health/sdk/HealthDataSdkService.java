// Stand-in for the Samsung Health data SDK's service (renamed app.health.sdk.HealthDataSdkService; the SDK is not served): the context its stored permission token is read with.
package app.health.sdk;

import android.content.Context;

public class HealthDataSdkService {

    public final Context context;

    public HealthDataSdkService(Context context) {
        this.context = context;
    }
}
