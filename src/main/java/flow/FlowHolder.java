package flow;

import bratevel.PartnerConnection;

/**
 * Holds the screen that waits for the end of a partner's permission flow; kind 2 is a
 * {@link app.settings.PartnerConnectionsPrefFragment}, which
 * {@link PartnerConnection#onPermissionRequestFinished} updates.
 */
public final class FlowHolder implements PartnerConnection.PermissionFlowListener {
    public final Object fragment;
    public final int kind;

    /**
     * Both values are stored as given and never checked; fragment has to be the type that kind
     * names.
     */
    public FlowHolder(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }
}
