package app.selection;

import android.text.TextUtils;
import android.util.Pair;

import androidx.recyclerview.widget.SortedList;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import friend.list.AdapterRefreshTask;
import friend.list.FriendListAdapter;
import friend.list.FriendSyncListener;
import profile.ProfileFragment;
import q3.AuthHelper;

/**
 * The friends list's listener on the user's friend ids (users/&lt;uid&gt;/frnds, the keys). Each
 * new friend gets a value listener on its team record (pub/users/&lt;friend&gt;, a
 * FriendSyncListener), kept in the adapter's pendingListeners; a friend who is gone loses it and
 * leaves the list. With friends still to load, the adapter's refreshTimer ends the loading row
 * after LOAD_TIMEOUT_MS even when some record does not answer.
 */
public final class QueryCallback implements ValueEventListener {

    /** How long the loading row waits for the friends' records. */
    public static final long LOAD_TIMEOUT_MS = 2000L;

    public final FriendListAdapter adapter;

    public QueryCallback(FriendListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A set of non-empty keys is the full current friend list; everything below is compared
        // against it.
        Set<String> friendIds = new HashSet<>();
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            if (!TextUtils.isEmpty(child.getKey())) {
                friendIds.add(child.getKey());
            }
        }
        // Friends that are gone: listener detached, entry removed.
        for (String key : new ArrayList<>(adapter.pendingListeners.keySet())) {
            // The keys are copied first, so cancelListener may change the map inside this loop.
            if (!friendIds.contains(key)) {
                adapter.cancelListener(key);
                removeEntry(key);
            }
        }
        // Set only when a listener starts here; a change that adds no friend leaves the running
        // timeout alone.
        boolean added = false;
        for (String key : friendIds) {
            // A friend already in the map keeps its listener, so repeated calls never attach a
            // second one.
            if (!adapter.pendingListeners.containsKey(key)) {
                DatabaseReference reference = AuthHelper.getPublicUserRef(key);
                ValueEventListener listener = new FriendSyncListener(adapter);
                // The reference is kept with the listener so that exactly this pair can be
                // detached when the friend goes.
                adapter.pendingListeners.put(key, new Pair<>(reference, listener));
                reference.addValueEventListener(listener);
                added = true;
            }
        }
        if (friendIds.isEmpty()) {
            // No friends: nothing to wait for, the empty footer shows.
            adapter.loading = false;
            adapter.notifyDataSetChanged();
        } else if (added && adapter.loading) {
            // Only one AdapterRefreshTask is pending, and the 2000 ms count from the latest new
            // friend, not the first.
            if (adapter.refreshTimer != null) {
                adapter.refreshTimer.cancel();
            }
            // A cancelled Timer accepts no new tasks, hence a fresh one.
            adapter.refreshTimer = new Timer();
            adapter.refreshTimer.schedule(new AdapterRefreshTask(adapter), LOAD_TIMEOUT_MS);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        ProfileFragment.ListHost listHost = adapter.host;
        // The error shows only while the list has a host; loading state and listeners stay as they
        // are.
        if (listHost != null) {
            ProfileFragment.showLoadError(listHost.fragment);
        }
    }

    /**
     * Removes the first entry of this user only; an absent user changes nothing.
     */
    private void removeEntry(String userId) {
        SortedList<Challenge> entries = adapter.entries;
        for (int i = 0; i < entries.size(); i++) {
            if (TextUtils.equals(entries.get(i).getUserId(), userId)) {
                // removeItemAt shifts the later indices, so the loop ends here.
                entries.removeItemAt(i);
                return;
            }
        }
    }
}
