package bratevel;

import app.alarm.DrinkLogCrudIntent;
import app.settings.PartnerConnectionsPrefFragment;

/**
 * Answer of {@link PartnerConnection#initializeWithUIResolution}; kind 2 is the settings screen of
 * one partner ({@link PartnerConnectionsPrefFragment}), which keeps its preferences disabled until
 * the partner is ready: a ready partner enables them and rebinds their state, one that is not
 * ready (unsupported here, or its dialogs still open) leaves them disabled. Kind 7 is a drink
 * request ({@link DrinkLogCrudIntent}) that initialises its partners one after another: each
 * initialised partner joins the request's partners (a partner that could not be resolved still
 * joins, since it records what it could not send itself), then the next one is started.
 */
public final class PartnerInitCallback implements PartnerConnection.ResolutionListener {
    public final Object target;
    public final int kind;

    /** The value carried on to the next step (kind 7: the request's diary day time, or null). */
    public final Object arg;

    public PartnerInitCallback(Object target, int kind) {
        this(kind, target, null);
    }

    public PartnerInitCallback(int kind, Object target, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void onResolution(PartnerConnection partnerConnection, boolean resolved) {
        // Kind 7 is a drink request waiting on this partner.
        if (kind == 7) {
            final DrinkLogCrudIntent request = (DrinkLogCrudIntent) target;
            // The request may have finished while this partner was initialising.
            if (request.isNotReady()) {
                // The partner is destroyed instead of joined, so a finished request never gets it.
                partnerConnection.destroy();
                return;
            }
            // The first partner to answer creates the map. An id seen again replaces the earlier
            // connection.
            if (request.partners == null) {
                request.partners = new java.util.HashMap<>();
            }
            request.partners.put(partnerConnection.getInfo().getUniqueId(), partnerConnection);
            // The next partner starts only after this one answers, which keeps initialisations one
            // at a time. arg carries the diary day time along and may be null.
            request.processNextPartner((Long) arg);
            return;
        }
        if (kind == 2) {
            final PartnerConnectionsPrefFragment fragment = (PartnerConnectionsPrefFragment) target;
            // The screen may have been left, or its preferences torn down, while the partner
            // initialised.
            if (!fragment.isAdded() || fragment.getPreferenceScreen() == null) {
                return;
            }
            // A partner that is not resolved keeps the screen disabled.
            fragment.getPreferenceScreen().setEnabled(resolved);
            if (resolved) {
                fragment.refreshPartnerPreferences();
            }
        }
    }
}
