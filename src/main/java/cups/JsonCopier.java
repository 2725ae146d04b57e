package cups;

import com.google.firebase.database.DatabaseReference;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;

import java.util.HashMap;

import remote.RemoteLogger;

/**
 * Database paths of the signed-in user's cups, users/&lt;uid&gt;/cps/&lt;cupId&gt;: the reference
 * of one cup, and a cup as an update map for the user node.
 */
public final class JsonCopier {

    private JsonCopier() {
    }

    /** users/&lt;uid&gt;/cps/&lt;cupId&gt; of the signed-in user. */
    public static DatabaseReference cupRef(String cupId) {
        // cupId becomes a child key, so it must be a valid Realtime Database key.
        return RemoteLogger.currentUserRef().child("cps").child(cupId);
    }

    /** Same as {@link #cupRef(String)}. */
    public static DatabaseReference getReference(String cupId) {
        return cupRef(cupId);
    }

    /**
     * The cup as an update of the user node userRef: its whole value under cps/&lt;cupId&gt;,
     * for userRef.updateChildren.
     */
    public static HashMap<String, Object> toUpdateMap(DatabaseReference userRef, Cup cup) {
        HashMap<String, Object> map = new HashMap<>();
        // A path key relative to the user node: updateChildren replaces this cup's whole value and
        // leaves the other cups under cps untouched.
        map.put("cps/" + cup.getId(), cup);
        return map;
    }
}
