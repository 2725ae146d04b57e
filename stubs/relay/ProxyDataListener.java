// Stand-in for Firebase Messaging's proxied-notification listener (renamed; not served): there is never data to show.
package relay;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

public final class ProxyDataListener implements OnSuccessListener<Object> {

    public final Object target;
    public final int kind;

    public ProxyDataListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object data) {
        if (data != null) {
            Log.d("FirebaseMessaging", "proxied notification data ignored");
        }
    }
}
