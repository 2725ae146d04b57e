// Stand-in for Firebase Messaging's RPC holder (renamed; not served): the cloud client answers at once, with no data.
package messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class MessagingRpc {

    public final CloudClient cloudClient = new CloudClient();

    public static final class CloudClient {

        public Task<Void> setRetainProxiedNotifications(boolean retain) {
            return Tasks.forResult(null);
        }

        public Task<Object> getProxiedNotificationData() {
            return Tasks.forResult(null);
        }
    }
}
