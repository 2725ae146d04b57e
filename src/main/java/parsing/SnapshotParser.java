package parsing;

import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserData;

/**
 * Maps database snapshots to entities.
 */
public final class SnapshotParser {

    private SnapshotParser() {
    }

    /**
     * The user's preferences node (users/&lt;uid&gt;/prf) as {@link UserData}. A user who has not
     * stored any preference yet gets an empty one (every getter then answers its default); null
     * only when the node does not map.
     */
    public static UserData toUserData(DataSnapshot snapshot) {
        // No node means nothing stored yet: an empty entity, never null.
        if (snapshot == null || !snapshot.exists()) {
            return new UserData();
        }
        try {
            return snapshot.getValue(UserData.class);
        } catch (Exception e) {
            return null;
        }
    }
}
