/*
 * Holds the footer row the adapter shows at position 2 once loading has finished and no friends
 * are listed. The constructor routes the create, edit and link views' clicks to onClick. onClick
 * maps the clicked view's id to a call on the hosting fragment, and the label is kept so the
 * adapter can set its text on bind.
 */
package friend.list;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrato.water.alarm.R;

import footer.FooterClickListener;

import profile.ProfileFragment.ListHost;

public final class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final FooterClickListener clickListener;
    public final TextView label;

    public FooterViewHolder(View view, FooterClickListener footerClickListener) {
        super(view);
        this.clickListener = footerClickListener;
        view.findViewById(R.id.createProfileButton).setOnClickListener(this);
        view.findViewById(R.id.editProfileButton).setOnClickListener(this);
        // The adapter's bind writes the own entry's dynamic link, or a placeholder string, into
        // this label.
        this.label = (TextView) view.findViewById(R.id.challengeLinkTextView);
        this.label.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // The listener's owner is the FriendListAdapter that created it, so the cast reaches that
        // adapter's host. Each branch does nothing while the host is null.
        int id = view.getId();
        FooterClickListener footerClickListener = this.clickListener;
        ListHost listHost = null;
        if (id == R.id.createProfileButton) {
            ListHost listHost2 = ((FriendListAdapter) footerClickListener.owner).host;
            if (listHost2 != null) {
                listHost2.fragment.createProfile();
            }
        } else if (id == R.id.editProfileButton) {
            ListHost listHost3 = ((FriendListAdapter) footerClickListener.owner).host;
            if (listHost3 != null) {
                listHost3.fragment.editProfile();
            }
        } else if (id == R.id.challengeLinkTextView && (listHost = ((FriendListAdapter) footerClickListener.owner).host) != null) {
            listHost.fragment.editProfile();
        }
    }
}
