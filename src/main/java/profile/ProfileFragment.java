package profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;
import com.valrato.water.alarm.ui.team.PublicNameActivity;
import com.valrato.water.alarm.ui.team.ShareProfileActivity;

import java.util.Timer;
import java.util.TimerTask;

import achievements.WeightQueries;
import app.dashboard.ProfileLoadCallback;
import app.handlers.AppSession;
import app.handlers.AppState;
import app.selection.QueryCallback;
import app.ui.MainView;
import bratevel.ActionDispatcher;
import diary.DiaryClickHandler;
import e.CrashLogger;
import friend.list.FriendListAdapter;
import q3.AuthHelper;
import target.ConfirmClickListener;
import units.UnitSystem;

/**
 * The team screen: the user's own team record on top, then the friends with how much they drank
 * today (friend.list.FriendListAdapter). A user outside the team (prf/flg/useTeam not true) sees
 * the promo with a join button instead. It listens while started to pub/users/&lt;uid&gt; (the
 * own record), users/&lt;uid&gt;/frnds (the friends' uids, see QueryCallback) and
 * users/&lt;uid&gt;/prf/flg/useTeam (ProfileLoadCallback kind 1, the promo). The menu's "leave the
 * team" asks first (ConfirmClickListener), then ProfileLoadTask runs.
 */
public class ProfileFragment extends Fragment {

    /**
     * Used as the prefix of the crash log line when leaving the team fails.
     */
    public static final String TAG = "ProfileFragment";

    /** Request code of the public-name screen when the user joins the team. */
    public static final int REQUEST_JOIN_TEAM = 1091;

    /** How long the progress shows while the own record has not come. */
    public static final long LOAD_TIMEOUT_MS = 1000L;

    /** What the friends list may reach of this screen. */
    public static final class ListHost {
        public final ProfileFragment fragment;

        public ListHost(ProfileFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * The load timeout: on the main thread (ActionDispatcher, kind 4), the screen shows what has
     * come so far.
     */
    public static final class RefreshTask extends TimerTask {
        public final ProfileFragment fragment;

        public RefreshTask(ProfileFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // The Timer runs on its own thread, and views may only be touched on the main looper,
            // so the refresh is posted there.
            new Handler(Looper.getMainLooper()).post(new ActionDispatcher(this, 4));
        }
    }

    /** The join-the-team promo; ProfileLoadCallback shows it unless the user is in the team. */
    public View promoView;
    public RecyclerView listView;
    public View progressView;
    public View errorView;
    public FriendListAdapter adapter;
    /** The own team record, null while none came or after leaving the team. */
    public Challenge selfEntry;
    /**
     * Set by subscribe, cleared by refresh and unsubscribe; while it is set the progress is still
     * waiting for the own record.
     */
    public Timer loadTimer;

    private DatabaseReference selfRef;
    private ValueEventListener selfListener;
    private DatabaseReference flagRef;
    private ValueEventListener flagListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the team menu, and with it the leave item, is never shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        listView = view.findViewById(R.id.friend_list);
        listView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        promoView = view.findViewById(R.id.profile_promo);
        progressView = view.findViewById(R.id.profile_progress);
        errorView = view.findViewById(R.id.profile_error);
        view.findViewById(R.id.join_team_button).setOnClickListener(new DiaryClickHandler(this, 2));
        // The title is set only when the host is MainView; other hosts keep theirs.
        if (getActivity() instanceof MainView) {
            ((MainView) getActivity()).setToolbarTitle(getString(R.string.label_team), true);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners live only between start and stop, so nothing arrives while the screen is not
        // visible.
        subscribe();
    }

    @Override
    public void onStop() {
        // Removed before super.onStop so no callback reaches a stopping screen.
        unsubscribe();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The adapter is made again on each start; detaching it here lets the list drop the old
        // one.
        listView.setAdapter(null);
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from joining, the own profile or a friend (who may have been removed): the
        // listeners bring any change, the view shows it.
        refresh(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.team, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem leave = menu.findItem(R.id.action_leave_team);
        if (leave != null) {
            // The leave item shows only with an own record; a quit record counts as none.
            leave.setVisible(selfEntry != null);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_leave_team) {
            // The positive button runs the leave through ConfirmClickListener kind 2; the negative
            // one only closes the dialog.
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.team_leave_confirm)
                    .setPositiveButton(R.string.action_leave_team, new ConfirmClickListener(this, 2))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The user's unit system, for the friends' amounts. */
    private static UnitSystem unitSystem() {
        AppSession session = AppState.getInstance();
        // Before a session exists the friends' amounts use UnitSystem.DEFAULT.
        return session == null ? UnitSystem.DEFAULT : session.getUnitSystem();
    }

    /** Starts listening to the own record, the friends and the team flag. */
    private void subscribe() {
        // A second start without a stop would otherwise register every listener twice.
        unsubscribe();
        errorView.setVisibility(View.GONE);
        // Signed out: the error shows and nothing is listened to, so unsubscribe later finds
        // nothing to remove.
        if (AuthHelper.getUid() == null) {
            showLoadError(this);
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        // Today as a plain calendar day: a friend's total counts when it was written today.
        adapter = new FriendListAdapter(requireContext(), unitSystem(), WeightQueries.forToday(null), new ListHost(this));
        // The adapter is new on each start; the record already known is carried over so the header
        // shows at once.
        adapter.selfEntry = selfEntry;
        listView.setAdapter(adapter);

        // ProfileLoadCallback kind 1 shows the promo unless the flag says the user is in the team.
        flagRef = AuthHelper.getUserFlagsRef().child(UserPreferences.USE_TEAM);
        flagListener = new ProfileLoadCallback(this, 1);
        flagRef.addValueEventListener(flagListener);

        selfRef = AuthHelper.getPublicUserRef();
        selfListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                onSelfEntryLoaded(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                showLoadError(ProfileFragment.this);
            }
        };
        // A cancelled read shows the error view; the progress is hidden with it.
        selfRef.addValueEventListener(selfListener);

        // The adapter holds the friends query and its listener, so release can take them down.
        adapter.query = AuthHelper.getFriendsRef();
        adapter.queryListener = new QueryCallback(adapter);
        adapter.query.addValueEventListener(adapter.queryListener);

        // If the own record has not come within LOAD_TIMEOUT_MS, 1000 ms, RefreshTask ends the
        // progress anyway; refresh cancels this timer when the record comes first.
        loadTimer = new Timer();
        loadTimer.schedule(new RefreshTask(this), LOAD_TIMEOUT_MS);
    }

    /** Stops every listener and timer of the screen. */
    private void unsubscribe() {
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
        // Both may be null: stop before any start, or a start that ended at the uid check.
        if (selfRef != null && selfListener != null) {
            selfRef.removeEventListener(selfListener);
        }
        // Cleared so a second unsubscribe does nothing.
        selfRef = null;
        selfListener = null;
        if (flagRef != null && flagListener != null) {
            flagRef.removeEventListener(flagListener);
        }
        flagRef = null;
        flagListener = null;
        if (adapter != null) {
            // The adapter's own timer is stopped together with the screen's.
            if (adapter.refreshTimer != null) {
                adapter.refreshTimer.cancel();
            }
            adapter.release();
        }
    }

    /** The own record: shown on top; a record of someone who left counts as none. */
    private void onSelfEntryLoaded(DataSnapshot dataSnapshot) {
        Challenge challenge = dataSnapshot.getValue(Challenge.class);
        // A quit record stays in pub/users after leaving, so it has to be read as no record here;
        // that hides the list and the leave item.
        selfEntry = challenge == null || Challenge.getDidQuitSafely(challenge)
                ? null : challenge.withUserId(dataSnapshot.getKey());
        if (adapter != null) {
            adapter.selfEntry = selfEntry;
        }
        refresh(this);
    }

    /**
     * Shows what has come: the list once the own record is there, the progress gone. Also the
     * load timeout's end (RefreshTask).
     */
    public static void refresh(ProfileFragment fragment) {
        // Whoever calls, the timeout is no longer needed, so RefreshTask cannot run after the
        // record came.
        if (fragment.loadTimer != null) {
            fragment.loadTimer.cancel();
            fragment.loadTimer = null;
        }
        // A listener or timer may fire after the view is gone, or before any start made the
        // adapter.
        if (fragment.getView() == null || fragment.adapter == null) {
            return;
        }
        fragment.progressView.setVisibility(View.GONE);
        // The list shows only with an own record; the promo is handled by the flag listener.
        fragment.listView.setVisibility(fragment.selfEntry != null ? View.VISIBLE : View.GONE);
        fragment.adapter.notifyDataSetChanged();
        if (fragment.getActivity() != null) {
            // Runs onPrepareOptionsMenu again, so the leave item follows selfEntry.
            fragment.getActivity().invalidateOptionsMenu();
        }
    }

    /** The team could not be read. */
    public static void showLoadError(ProfileFragment fragment) {
        // Called from listeners that may outlive the view.
        if (fragment.getView() == null) {
            return;
        }
        fragment.progressView.setVisibility(View.GONE);
        fragment.errorView.setVisibility(View.VISIBLE);
    }

    /** Same as {@link #showLoadError(ProfileFragment)}: the team flag could not be read. */
    public static void onLoadFailed(ProfileFragment fragment) {
        showLoadError(fragment);
    }

    /** Leaving the team failed: the user is told. */
    public static void handleFailure(ProfileFragment fragment) {
        // A detached fragment has no context; the toast is then skipped.
        if (fragment.getContext() != null) {
            Toast.makeText(fragment.getContext(), R.string.error_updating_user, Toast.LENGTH_LONG).show();
        }
    }

    /** The promo's join button (DiaryClickHandler kind 2): the user picks a public name. */
    public void handleClick() {
        if (getActivity() != null) {
            // The result comes back to onActivityResult, which refreshes.
            startActivityForResult(PublicNameActivity.newIntent(getActivity()), REQUEST_JOIN_TEAM);
        }
    }

    /** The friends list's invite button: the invite link to share. */
    public void createProfile() {
        if (getActivity() != null) {
            startActivity(ShareProfileActivity.newIntent(getActivity()));
        }
    }

    /** The friends list's edit button and link: the own public name. */
    public void editProfile() {
        if (getActivity() != null) {
            startActivityForResult(PublicNameActivity.newIntent(getActivity()), PublicNameActivity.REQUEST_CODE);
        }
    }

    /** A friend came or went: the header row's count is bound again. */
    public void onFriendsChanged() {
        // The header row is at position 1, so with one item or none there is nothing to rebind.
        if (adapter != null && adapter.getItemCount() > 1) {
            adapter.notifyItemChanged(1);
        }
    }

    /** ProfileLoadTask failed (leaving the team). */
    public void onTaskFailed() {
        // Only logged here; handleFailure is what tells the user.
        CrashLogger.log(TAG + ": leaving the team failed");
    }

    /** ProfileLoadTask ended, either way: the listeners bring the new state, the view shows it. */
    public void onTaskFinished() {
        // Nothing is set here: the update itself reaches the listeners, which bring the new state.
        refresh(this);
    }
}
