package adapters;

/**
 * Gives the view holders a way back to the adapter that made them: each holder keeps the
 * adapter's one instance and reads owner when a row is tapped. kind names what owner is; 7: a
 * friend.list.FriendListAdapter.
 */
public final class AdapterChangeListener {
    /**
     * Untyped: readers cast it according to kind, e.g. kind 7 to a FriendListAdapter.
     */
    public final Object owner;
    public final int kind;

    public AdapterChangeListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
