// Stand-in for Firebase Messaging's proxy-retention listener (renamed; not served): stores the flag once set.
package messaging;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;

public final class ProxyRetentionListener implements OnSuccessListener<Object> {

    private final Context context;
    private final boolean retain;

    public ProxyRetentionListener(Context context, boolean retain) {
        this.context = context;
        this.retain = retain;
    }

    @Override
    public void onSuccess(Object result) {
        PreferenceStore.get(context).edit().putBoolean("proxy_retention", retain).apply();
    }
}
