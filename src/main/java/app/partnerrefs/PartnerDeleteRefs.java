package app.partnerrefs;

import com.google.firebase.database.DatabaseReference;

import org.joda.time.ReadableInstant;

import dates.DateFormats;
import remote.RemoteLogger;

/**
 * Deletions a partner connection could not receive: a drink deleted while its partner was not
 * connected is kept under users/&lt;uid&gt;/con-drnk-del-fail/&lt;day&gt;/&lt;partner&gt;/&lt;drink
 * id&gt; with the partner's entry id as value, so the deletion can be sent later.
 */
public final class PartnerDeleteRefs {

    /**
     * Holds no state; only the static path builder below is used.
     */
    private PartnerDeleteRefs() {
    }

    /**
     * The signed-in user's record for the drink of the day at the partner.
     */
    public static DatabaseReference forDrink(ReadableInstant day, String partnerId, String drinkId) {
        // The same day, partner and drink always give the same reference, so one drink has one
        // record per day and partner.
        return RemoteLogger.currentUserRef()
                .child("con-drnk-del-fail")
                .child(DateFormats.dayKey(day))
                .child(partnerId)
                .child(drinkId);
    }
}
