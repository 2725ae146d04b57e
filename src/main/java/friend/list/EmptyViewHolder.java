/*
 * Holds the row of view type 4, shown at position 2 while the friend list is still loading.
 */
package friend.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View view) {
        super(view);
    }
}
