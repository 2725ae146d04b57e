package listeners;

import android.text.TextUtils;
import android.view.View;

import bratevel.PartnerInfo;
import bratevel.PartnerRegistry;
import diary.DiaryFragment;

/**
 * Clicks shared by several screens; kind selects the target:
 * 2: a partner button of a DiaryFragment (tagged with the partner's id): starts the day's sync
 * with that partner and redraws the button as syncing.
 */
public final class SharedClickHandler implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public SharedClickHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 2: {
                DiaryFragment fragment = (DiaryFragment) target;
                Object tag = view.getTag();
                // Nothing happens for a button without a partner id, or while the fragment is
                // paused, its stub is not inflated or it has no host.
                if (!(tag instanceof String) || TextUtils.isEmpty((String) tag)
                        || !fragment.resumed || !fragment.stubInflated || fragment.host == null) {
                    return;
                }
                String partnerId = (String) tag;
                // A sync already running is not started again.
                if (!fragment.host.hasPartnerConnection(partnerId)) {
                    fragment.host.showMessage(partnerId);
                }
                // A partner that is not in the registry gets no redraw.
                PartnerInfo info = PartnerRegistry.find(partnerId);
                if (info != null) {
                    fragment.addTransactionButton(info, false);
                }
                return;
            }
            default:
                // An unknown kind fails at once.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
