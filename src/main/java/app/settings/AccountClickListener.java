/*
 * Click listener whose behaviour is chosen by kind: 0 flags the profile-image vote on an
 * AccountActivity, logs the event and shows a toast, and any other kind clears the input layout's
 * error on an InputFieldHolder.
 */
package app.settings;

import android.view.View;
import android.widget.Toast;

import com.valrato.water.alarm.ui.AccountActivity;

import analytics.Analytics;
import forms.InputFieldHolder;

public final class AccountClickListener implements View.OnClickListener {

    public final int kind;

    /**
     * Its runtime type must match kind, because onClick casts it without checking.
     */
    public final Object target;

    public AccountClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                ((AccountActivity) target).votedChangeProfileImage = true;
                Analytics.getInstance(view.getContext()).logEvent("voted_change_profile_img");
                Toast.makeText(view.getContext(), 2131886422, 1).show();
                break;
            default:
                ((InputFieldHolder) target).inputLayout.setError((CharSequence) null);
                break;
        }
    }
}
