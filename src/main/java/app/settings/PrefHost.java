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

    void onSettingsChanged();

    String getSubtitle();

    void showProgress();

    void onFragmentResult(int requestCode, Intent data);

    void reloadPreferences();

    void refreshMenu();

    /**
     * Called before the matching partner screen is shown.
     */
    public void selectPartner(String partnerId);
}
