/*
 * Holds the header row at position 1, whose title the adapter sets to the friends label and the
 * friend count.
 */
package friend.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrato.water.alarm.R;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;

    public HeaderViewHolder(View view) {
        super(view);
        this.titleView = (TextView) view.findViewById(R.id.titleTextView);
    }
}
