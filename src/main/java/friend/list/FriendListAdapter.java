/*
 * Supplies a RecyclerView with the user's own entry at position 0, a header at position 1, then
 * either a loading row, a footer row, or the friends. The friends sit in a SortedList whose
 * FriendListCallback shifts its positions by two. FriendSyncListener inserts or updates entries
 * and ends loading. Each friend row shows the day's intake against a target, a capped percentage
 * and an avatar loaded with Glide. Database listeners are kept in fields and must be detached with
 * release when the list goes away.
 */
package friend.list;

import app.factory.InstallerSourceProvider;
import app.selection.QueryCallback;

import achievements.AchievementState;
import adapters.AdapterChangeListener;
import footer.FooterClickListener;
import units.AmountFormatter;
import units.UnitSystem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Challenge;

import profile.ProfileFragment.ListHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public final class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AmountFormatter intakeFormatter;
    public final UnitSystem formatterSource;
    public final FooterClickListener clickListener;
    public final AdapterChangeListener changeListener;
    public final LayoutInflater inflater;
    /**
     * Its interval decides whether an entry's intake still counts. Entries whose last update falls
     * outside it are bound as zero intake.
     */
    public final AchievementState goalCalculator;
    public final ListHost host;
    /**
     * Until this is set, getItemCount returns 0 and the whole list stays empty.
     */
    public Challenge selfEntry = null;
    /**
     * Starts true. FriendSyncListener clears it on the first data it receives, which swaps the
     * loading row for friends or the footer.
     */
    public boolean loading = true;
    public final SortedList<Challenge> entries = new SortedList<>(Challenge.class, new FriendListCallback(this));
    public DatabaseReference query = null;
    public QueryCallback queryListener = null;
    /**
     * Maps a key to a database reference and its listener, so cancelListener and release can
     * detach each one.
     */
    public final HashMap<String, Pair<DatabaseReference, ValueEventListener>> pendingListeners = new HashMap<>();
    public Timer refreshTimer;

    public FriendListAdapter(Context context, UnitSystem unitSystem, AchievementState achievementState, ListHost listHost) {
        this.inflater = LayoutInflater.from(context);
        this.formatterSource = unitSystem;
        this.goalCalculator = achievementState;
        this.intakeFormatter = new AmountFormatter(unitSystem);
        this.host = listHost;
        // Both listeners are given this adapter as owner. The click handlers cast that owner back
        // to FriendListAdapter.
        this.changeListener = new AdapterChangeListener(this, 7);
        this.clickListener = new FooterClickListener(this, 4);
    }

    // Position 0 is the own entry, position 1 the header; friends start at position 2
    public final Challenge getItem(int position) {
        if (position == 0) {
            return this.selfEntry;
        }
        if (position == 1) {
            return null;
        }
        SortedList<Challenge> entryList = this.entries;
        // Friend rows map to SortedList indices by subtracting 2. For example, position 5 returns
        // entries.get(3), and any position past the end returns null.
        if (entryList.size() == 0 || (position = position - 2) < 0 || position >= entryList.size()) {
            return null;
        }
        return (Challenge) entryList.get(position);
    }

    /**
     * Removes the map entry before detaching. An unknown key does nothing, and a pair with a null
     * half is dropped without detaching.
     */
    public final void cancelListener(String key) {
        Pair<DatabaseReference, ValueEventListener> pair = this.pendingListeners.get(key);
        if (pair != null) {
            this.pendingListeners.remove(key);
            Object reference = pair.first;
            if (reference == null || pair.second == null) {
                return;
            }
            ((DatabaseReference) reference).removeEventListener((ValueEventListener) pair.second);
        }
    }

    @Override
    public final int getItemCount() {
        if (this.selfEntry == null) {
            return 0;
        }
        if (!this.loading) {
            SortedList<Challenge> entryList = this.entries;
            if (entryList.size() != 0) {
                return entryList.size() + 2;
            }
        }
        return 3;
    }

    @Override
    public final int getItemViewType(int position) {
        // Position 0 falls through to type 1, so the own entry is drawn as a friend row. The
        // footer (type 2) appears only when loading has ended with an empty list.
        return position == 1 ? 3 : (position == 2 && this.loading) ? 4 : (position == 2 && this.entries.size() == 0) ? 2 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int hintVisibility = 0;
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            FriendViewHolder friendViewHolder = (FriendViewHolder) viewHolder;
            Challenge item = getItem(position);
            AchievementState achievementState = this.goalCalculator;
            // Zero is used when the entry, its timestamp or the calculator is missing, or when the
            // last update lies outside the current interval.
            long intake = (item == null || item.getLastUpdated() == null || achievementState == null) ? 0L : achievementState.interval.contains(item.getLastUpdated()) ? Challenge.getIntakeSafely(item, 0L) : 0L;
            long target = Challenge.getTargetSafely(item, this.formatterSource);
            // Rounded and clamped to 0..100. For example, 1500 of 2000 gives 75, and 2500 of 2000
            // gives 125, shown as 100. Because the division is in double, a zero target gives
            // Infinity (shown as 100), or NaN for 0/0 (rounded to 0).
            int percent = (int) Math.max(0L, Math.min(100L, Math.round(((double) intake / target) * 100.0d)));
            friendViewHolder.nameView.setText(Challenge.getNameSafely(item));
            AmountFormatter amountFormatter = this.intakeFormatter;
            TextView textView = friendViewHolder.intakeView;
            StringBuilder sb = new StringBuilder();
            sb.append(amountFormatter.format(intake));
            sb.append(" ");
            Context context = textView.getContext();
            sb.append(context.getString(R.string.wep_profile_main_daily_intake_limit, amountFormatter.format(target)));
            textView.setText(sb.toString());
            // Uses the default locale, so the digits follow the device language.
            friendViewHolder.percentView.setText(String.format(Locale.getDefault(), "%d%%", Integer.valueOf(percent)));
            ProgressBar progressBar = friendViewHolder.progressBar;
            progressBar.setMax(100);
            progressBar.setProgress(percent);
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. The hint shows only once intake has
            // reached the target. INVISIBLE keeps the hint's space in the layout.
            if (intake < target) {
                hintVisibility = 4;
            }
            friendViewHolder.hintView.setVisibility(hintVisibility);
            ImageView imageView = friendViewHolder.avatarView;
            if (item != null) {
                // Transition names built from the user id let a started activity match this avatar
                // and name as shared elements.
                ViewCompat.setTransitionName(imageView, "image_" + item.getUserId());
                ViewCompat.setTransitionName(friendViewHolder.nameView, "name_" + item.getUserId());
            }
            Context context2 = imageView.getContext();
            RequestManager requestManager = Glide.with(context2);
            String imageLink = item == null ? null : item.getImageLink();
            RequestBuilder<Drawable> requestBuilder = requestManager.load(imageLink);
            // The placeholder drawable is shown while the image loads.
            BaseRequestOptions<?> options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.profile_placeholder);
            // Circle crop: the avatar is cut to a circle inside its bounds.
            requestBuilder.apply(options.circleCrop()).into(imageView);
            return;
        }
        if (itemViewType == 3) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            int friendCount = this.entries.size();
            // Shows the title string followed by the friend count, for example "<title> (4)". The
            // own entry is not counted.
            headerViewHolder.titleView.setText(String.format(Locale.getDefault(), "%s (%d)", headerViewHolder.titleView.getContext().getString(R.string.fmt_menu_friend), Integer.valueOf(friendCount)));
            return;
        }
        if (itemViewType != 2) {
            return;
        }
        FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
        Uri uri = Challenge.getDynamicLinkOrNull(this.selfEntry);
        // The footer shows the own entry's dynamic link, or a placeholder string when there is
        // none.
        footerViewHolder.label.setText(uri == null ? footerViewHolder.label.getContext().getString(R.string.fmt_dynamic_link_placeholder) : uri.toString());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = this.inflater;
        if (viewType == 3) {
            return new HeaderViewHolder(layoutInflater.inflate(R.layout.friend_item_title, viewGroup, false));
        }
        if (viewType == 1) {
            return new FriendViewHolder(layoutInflater.inflate(R.layout.friend_item, viewGroup, false), this.changeListener);
        }
        if (viewType == 2) {
            return new FooterViewHolder(layoutInflater.inflate(R.layout.friend_item_footer, viewGroup, false), this.clickListener);
        }
        if (viewType == 4) {
            View view = layoutInflater.inflate(R.layout.friend_list_item_empty, viewGroup, false);
            EmptyViewHolder emptyViewHolder = new EmptyViewHolder(view);
            view.findViewById(R.id.titleTextView);
            return emptyViewHolder;
        }
        // Any view type other than 1 to 4 is rejected with an exception carrying the type.
        throw new IllegalArgumentException(InstallerSourceProvider.withInt(viewType, "wrong view type: "));
    }

    /**
     * Detaches the main query listener when both the query and its listener are set, then every
     * pending listener, then empties the list. The clear reaches FriendListCallback, which
     * notifies removal.
     */
    public final void release() {
        DatabaseReference databaseReference = this.query;
        if (databaseReference != null && this.queryListener != null) {
            databaseReference.removeEventListener(this.queryListener);
        }
        // The keys are copied first because cancelListener removes entries from the map while this
        // loop runs.
        Iterator<String> it = new ArrayList<>(this.pendingListeners.keySet()).iterator();
        while (it.hasNext()) {
            cancelListener(it.next());
        }
        this.entries.clear();
    }
}
