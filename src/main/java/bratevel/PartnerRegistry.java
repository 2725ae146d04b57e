package bratevel;

import android.content.Context;
import android.text.TextUtils;

import com.valrato.water.alarm.data.partnerconnections.fitbit.FitbitInfo;
import com.valrato.water.alarm.data.partnerconnections.healthconnect.HealthConnectInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The partners the app knows: Fitbit ("ftb") and Health Connect ("hc"). Lookups by id return null
 * for an unknown or empty id. The context variants list only the partners this device supports.
 */
public final class PartnerRegistry {

    /**
     * The order is fixed, with Fitbit first. Every getter returns this same shared list, and the
     * unmodifiable wrapper stops callers from changing it.
     */
    private static final List<PartnerInfo> ALL = Collections.unmodifiableList(new ArrayList<PartnerInfo>() {{
        add(new FitbitInfo());
        add(new HealthConnectInfo());
    }});

    private PartnerRegistry() {
    }

    /** Every known partner, supported here or not. */
    public static List<PartnerInfo> getAllPartnerInfos() {
        return ALL;
    }

    /**
     * Same list as getAllPartnerInfos.
     */
    public static List<PartnerInfo> getAll() {
        return ALL;
    }

    public static List<PartnerInfo> all() {
        return ALL;
    }

    public static PartnerInfo getPartnerInfo(String partnerId) {
        // Null and empty ids find nothing, before any comparison is made.
        if (TextUtils.isEmpty(partnerId)) {
            return null;
        }
        for (PartnerInfo info : ALL) {
            // Ids are matched exactly, case included, and the first match wins.
            if (info.getUniqueId().equals(partnerId)) {
                return info;
            }
        }
        return null;
    }

    public static PartnerInfo find(String partnerId) {
        return getPartnerInfo(partnerId);
    }

    /** The partner a record came from, by the id stored in its fromPartnerConnection field. */
    public static PartnerInfo fromConnection(String partnerId) {
        return getPartnerInfo(partnerId);
    }

    /** The partners supported on this device, in registry order; a new list on each call. */
    public static ArrayList<PartnerInfo> getPartners(Context context) {
        // This filters on isSupported only; the context is not read here.
        ArrayList<PartnerInfo> partners = new ArrayList<>();
        for (PartnerInfo info : ALL) {
            if (info.isSupported()) {
                partners.add(info);
            }
        }
        return partners;
    }

    /**
     * Alias of getPartners; getRegistered below is one too.
     */
    public static ArrayList<PartnerInfo> load(Context context) {
        return getPartners(context);
    }

    public static ArrayList<PartnerInfo> getRegistered(Context context) {
        return getPartners(context);
    }
}
