package app.dashboard;

import actions.ActionSource;
import actions.ActionTarget;
import binding.ActionCallback;

public final class ActionBinder implements ActionCallback
{
    public final FriendsFragment owner;
    public final int kind;
    public final ActionSource sourceBinding;
    public final ActionTarget primaryTarget;
    public final ActionTarget secondaryTarget;

    /**
     * Only stores the given owner, kind, source and two targets. No checks are made on them.
     */
    public ActionBinder(FriendsFragment friendsFragment, int i, ActionSource actionsource, ActionTarget actiontarget, ActionTarget actiontarget1)
    {
        owner = friendsFragment;
        kind = i;
        sourceBinding = actionsource;
        primaryTarget = actiontarget;
        secondaryTarget = actiontarget1;
    }
}
