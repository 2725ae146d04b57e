package app.notification;

import bratevel.PartnerConnection;

/**
 * Holds a fragment for a callback that needs it later. Kind 4 is the permission UI of a
 * {@link app.settings.PartnerConnectionsPrefFragment} (its dialogs report a cancelled flow to the
 * fragment's host); kind 8 the statistics fragment of a loading task.
 */
public final class FragmentHolder implements PartnerConnection.PermissionUi {
    public final Object fragment;
    /**
     * Selects how fragment is used: 4 for the permission UI, 8 for the statistics fragment. The
     * fragment is stored as an Object.
     */
    public final int kind;

    public FragmentHolder(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }
}
