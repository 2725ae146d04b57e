/*
 * Binds one friend row's views and attaches a FriendClickListener to the row layout. The adapter
 * fills the views on bind, and the click handler reads this holder's position and listener.
 */
package friend.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapters.AdapterChangeListener;

import com.valrato.water.alarm.R;

public final class FriendViewHolder extends RecyclerView.ViewHolder {
    public final AdapterChangeListener listener;
    public final ImageView avatarView;
    public final TextView nameView;
    public final TextView percentView;
    public final ProgressBar progressBar;
    public final TextView intakeView;
    public final View hintView;

    public FriendViewHolder(View view, AdapterChangeListener adapterChangeListener) {
        super(view);
        // Carries the adapter as its owner. FriendClickListener ignores clicks while this is null.
        this.listener = adapterChangeListener;
        this.avatarView = (ImageView) view.findViewById(R.id.avatarView);
        this.nameView = (TextView) view.findViewById(R.id.nameView);
        this.intakeView = (TextView) view.findViewById(R.id.intakeView);
        this.percentView = (TextView) view.findViewById(R.id.percentView);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.hintView = view.findViewById(R.id.motivationalHintTextView);
        // The click is taken on the item layout, so the whole row reacts, not just the avatar or
        // name.
        view.findViewById(R.id.exampleItemLayout).setOnClickListener(new FriendClickListener(this));
    }
}
