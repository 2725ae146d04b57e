/*
 * Keeps the adapter's SortedList in order and turns its change events into RecyclerView
 * notifications shifted past the own entry and header rows. Insertions and removals also tell the
 * hosting fragment that the friend set changed. Identity is the user id, and content equality is
 * delegated to Challenge.
 */
package friend.list;

import android.text.TextUtils;

import androidx.recyclerview.widget.SortedList;

import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;

import profile.ProfileFragment.ListHost;

public final class FriendListCallback extends SortedList.Callback {
    public final FriendListAdapter adapter;

    public FriendListCallback(FriendListAdapter adapter) {
        this.adapter = adapter;
    }

    // List positions are shifted by 2 for the own entry and the header row
    @Override
    public final void onInserted(int position, int count) {
        FriendListAdapter friendListAdapter = this.adapter;
        friendListAdapter.notifyItemRangeInserted(position + 2, count);
        ListHost listHost = friendListAdapter.host;
        if (listHost != null) {
            listHost.fragment.onFriendsChanged();
        }
    }

    @Override
    public final void onRemoved(int position, int count) {
        FriendListAdapter friendListAdapter = this.adapter;
        friendListAdapter.notifyItemRangeRemoved(position + 2, count);
        ListHost listHost = friendListAdapter.host;
        if (listHost != null) {
            listHost.fragment.onFriendsChanged();
        }
    }

    // Higher goal percentage first, then by name; entries without a name come first
    @Override
    public final int compare(Object first, Object second) {
        Challenge challenge = (Challenge) first;
        Challenge challenge2 = (Challenge) second;
        // Unlike onBindViewHolder, this percentage is not capped at 100 and ignores the
        // last-update interval. So 120 ranks above 100. For example, 1800 of 2000 (90) sorts
        // before 1000 of 2000 (50), because compare returns -1.
        int percent = (int) Math.max(0L, Math.round(((double) Challenge.getIntakeSafely(challenge, 0L) / Challenge.getTargetSafely(challenge, this.adapter.formatterSource)) * 100.0d));
        int percent2 = (int) Math.max(0L, Math.round(((double) Challenge.getIntakeSafely(challenge2, 0L) / Challenge.getTargetSafely(challenge2, this.adapter.formatterSource)) * 100.0d));
        if (percent != percent2) {
            return percent > percent2 ? -1 : 1;
        }
        boolean firstUnnamed = challenge == null || challenge.getName() == null;
        boolean secondUnnamed = challenge2 == null || challenge2.getName() == null;
        if (firstUnnamed && secondUnnamed) {
            return 0;
        }
        // Named entries use String.compareTo, which is case-sensitive, so uppercase initials sort
        // before lowercase ones.
        return firstUnnamed ? -1 : secondUnnamed ? 1 : challenge.getName().compareTo(challenge2.getName());
    }

    @Override
    public final void onMoved(int fromPosition, int toPosition) {
        // Moves caused by re-sorting are shifted but, unlike inserts and removals, are not
        // reported to the fragment.
        this.adapter.notifyItemMoved(fromPosition + 2, toPosition + 2);
    }

    @Override
    public final boolean areContentsTheSame(Object first, Object second) {
        Challenge challenge = (Challenge) first;
        Challenge challenge2 = (Challenge) second;
        if (challenge == null && challenge2 == null) {
            return true;
        }
        return (challenge == null || challenge2 == null) ? false : challenge.areContentsTheSame(challenge2);
    }

    @Override
    public final boolean areItemsTheSame(Object first, Object second) {
        Challenge challenge = (Challenge) first;
        Challenge challenge2 = (Challenge) second;
        if (challenge == null && challenge2 == null) {
            return true;
        }
        // Two entries are the same friend when their user ids are equal. Two null ids also count
        // as equal.
        return (challenge == null || challenge2 == null) ? false : TextUtils.equals(challenge.getUserId(), challenge2.getUserId());
    }

    @Override
    public final void onChanged(int position, int count) {
        // Content changes are only forwarded to the adapter, shifted past the two fixed rows.
        this.adapter.notifyItemRangeChanged(position + 2, count);
    }
}
