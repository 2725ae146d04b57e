/*
 * Handles clicks by kind: kind 0 opens the partner settings screen from a DiaryDayFragment, and
 * any other kind passes the click to a static handler with its target and payload. Target and
 * payload are fixed at construction and cast on each click, so they must match the kind.
 */
package diary;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.valrato.water.alarm.ui.pref.PrefActivity;
import com.yandex.mobile.ads.impl.eu;
import com.yandex.mobile.ads.impl.ps0;

import java.util.ArrayList;

public final class TaggedClickListener implements View.OnClickListener {
    // Selects which click handler runs.
    public final int kind;
    public final Object target;
    public final Object payload;

    public TaggedClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                String tag = DiaryDayFragment.TAG;
                Fragment fragment = (DiaryDayFragment) target;
                fragment.getClass();
                // For kind 0 the payload must be an ArrayList of String partner identifiers.
                ArrayList list = (ArrayList) payload;
                // A single partner opens its own page, otherwise the list of connections.
                if (list.size() == 1) {
                    // The partner's string goes as the last argument of the intent builder, so its
                    // screen opens for that partner.
                    String s = (String) list.get(0);
                    fragment.startActivityForResult(PrefActivity.createIntent(view.getContext(), 80, "PrefFragmentPartnerConnection", true, s), 1060);
                } else {
                    // An empty list also lands here and opens the connections list. Both branches
                    // use the same request code, so the result is handled the same way.
                    fragment.startActivityForResult(PrefActivity.createIntent(view.getContext(), 80, "PrefFragmentConnections", true, null), 1060);
                }
                return;
            }
            // Any kind other than 0 must pair its target and payload with the types this handler
            // casts them to.
            default:
                ps0.c((ps0) target, (eu.g_2) payload, view);
                return;
        }
    }
}
