package app.settings;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity-side contract that BasePrefFragment and its screens call into for titles, navigation
 * and refreshes.
 */
public interface PrefHost {

    void setTitle(String title);

    Activity getActivity();

    int getPreferenceCount();

    void showPreferenceScreen(BasePrefFragment preferenceFragment);

    void setScreenKey(String partnerUniqueId);

    void notifySettingsChanged();

    void onPartnerConnected();

    /**
     * Called when the user leaves a partner's permission flow without granting it.
     */
    void onPermissionFlowCancelled();

    void onSettingsChanged();

    String getSubtitle();

    /**
     * Shows the host's progress overlay while a screen loads.
     */
    void showProgress();

    /**
     * Hides the progress overlay again.
     */
    void hideProgress();

    /**
     * The user's data was changed from a settings screen: the host reports it to its caller.
     */
    void notifyDataChanged();

    void onFragmentResult(int requestCode, Intent data);

    void reloadPreferences();

    void refreshMenu();

    /**
     * Called before the matching partner screen is shown.
     */
    public void selectPartner(String partnerId);
}
