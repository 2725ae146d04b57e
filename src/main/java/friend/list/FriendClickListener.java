/*
 * Handles a click on a friend row. It reads the row's current adapter position, fetches that entry
 * from the FriendListAdapter, and starts an activity for result from the hosting fragment.
 * Position 0, the user's own entry, opens PublicNameActivity. Any other friend opens
 * FriendDetailActivity with that friend's user id.
 */
package friend.list;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import adapters.AdapterChangeListener;

import clicks.ClickHandler;

import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;
import com.valrato.water.alarm.ui.team.PublicNameActivity;
import com.valrato.water.alarm.ui.team.friend.FriendDetailActivity;

import profile.ProfileFragment.ListHost;

public final class FriendClickListener extends ClickHandler {
    public final FriendViewHolder holder;

    public FriendClickListener(FriendViewHolder friendViewHolder) {
        this.holder = friendViewHolder;
    }

    @Override
    public final void onViewClicked(View view) {
        AdapterChangeListener adapterChangeListener;
        FriendViewHolder friendViewHolder = this.holder;
        // The holder's listener carries the adapter as its owner. Without a listener the click is
        // ignored.
        adapterChangeListener = friendViewHolder.listener;
        if (adapterChangeListener != null) {
            // The position is read at click time, so it reflects the row's place after any
            // re-sorting since it was bound.
            int bindingAdapterPosition = friendViewHolder.getBindingAdapterPosition();
            FriendListAdapter friendListAdapter = (FriendListAdapter) adapterChangeListener.owner;
            ListHost listHost = friendListAdapter.host;
            if (listHost != null) {
                // getItem returns null for the header at position 1 and for positions outside the
                // list, so those clicks do nothing.
                Challenge item = friendListAdapter.getItem(bindingAdapterPosition);
                if (item != null) {
                    Fragment fragment = listHost.fragment;
                    // getActivity is null while the fragment is detached, and no Intent can be
                    // built then.
                    if (fragment.getActivity() != null) {
                        // Position 0 is the user's own entry
                        if (bindingAdapterPosition == 0) {
                            Intent intent = new Intent(fragment.getActivity(), (Class<?>) PublicNameActivity.class);
                            // The two request codes, 1092 here and 1094 below, let the fragment
                            // tell the results apart in onActivityResult.
                            fragment.startActivityForResult(intent, 1092);
                        } else {
                            String userId = item.getUserId();
                            Intent intent2 = new Intent(fragment.getActivity(), (Class<?>) FriendDetailActivity.class);
                            // The extra key is used exactly as spelled. The receiving activity
                            // must read the same string.
                            intent2.putExtra("fried_user_id", userId);
                            fragment.startActivityForResult(intent2, 1094);
                        }
                    }
                }
            }
        }
    }
}
