/*
 * Listens to one friend's database node. It converts each snapshot into a Challenge tagged with
 * the node key as user id, then replaces that user's existing entry in the adapter's SortedList or
 * adds it. Any data ends the loading state and redraws the whole list. A cancelled listen asks the
 * hosting fragment to show a load error.
 */
package friend.list;

import android.text.TextUtils;

import androidx.recyclerview.widget.SortedList;

import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import profile.ProfileFragment;
import profile.ProfileFragment.ListHost;

public final class FriendSyncListener implements ValueEventListener {
    public final FriendListAdapter adapter;

    public FriendSyncListener(FriendListAdapter friendListAdapter) {
        this.adapter = friendListAdapter;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        FriendListAdapter friendListAdapter;
        int foundIndex;
        Challenge challenge = (Challenge) dataSnapshot.getValue(Challenge.class);
        if (challenge == null) {
            // A node without a readable Challenge value is ignored and leaves loading unchanged.
            return;
        }
        Challenge withUserId = challenge.withUserId(dataSnapshot.getRef().getKey());
        String userId = withUserId.getUserId();
        int index = 0;
        // A linear search by user id is used because the SortedList's own lookup depends on
        // compare, whose order shifts as percentages change.
        while (true) {
            friendListAdapter = this.adapter;
            SortedList entries = friendListAdapter.entries;
            if (index >= entries.size()) {
                foundIndex = -1;
                break;
            } else {
                if (TextUtils.equals(((Challenge) entries.get(index)).getUserId(), userId)) {
                    foundIndex = index;
                    break;
                }
                index++;
            }
        }
        // Replace the user's existing entry or add a new one
        SortedList entryList = friendListAdapter.entries;
        if (foundIndex != -1) {
            // updateItemAt also lets the SortedList move the entry if its new percentage changes
            // its sorted place.
            entryList.updateItemAt(foundIndex, withUserId);
        } else {
            entryList.add(withUserId);
        }
        friendListAdapter.loading = false;
        // A full refresh is needed because clearing loading changes the row count and the view
        // type at position 2.
        friendListAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onCancelled(DatabaseError dataError) {
        ListHost listHost = this.adapter.host;
        if (listHost != null) {
            ProfileFragment.showLoadError(listHost.fragment);
        }
    }
}
