/*
 * About screen drawn from a layout. It shows the app version, a support line built from the
 * installation id, OS release, version code and signed-in user id, and two buttons that open fixed
 * web pages through SnackbarUtils.openUrl. Its navigation keys place it under the help screen.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.util.AppInfo;
import com.valrato.water.alarm.util.SnackbarUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Shows the about screen.
 */
public class PrefFragmentAbout extends BasePrefFragment {

    public static Fragment newInstance() {
        return new PrefFragmentAbout();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass result is discarded; the inflated layout below is the view that is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);

        final View result = inflater.inflate(R.layout.fragment_about, container, false);

        // Display current version number ---
        ((TextView) result.findViewById(R.id.app_version)).setText(AppInfo.getVersionName(getActivity(), "v"));

        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        final FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        // Each support field falls back to "?" when missing, so the line always has four
        // comma-separated values; with no user signed in, the last value reads "?".
        final String uid = firebaseUser == null || TextUtils.isEmpty(firebaseUser.getUid()) ? "?" : firebaseUser.getUid();
        // The version code is fetched twice: once for the empty check and once for the value.
        final String appVersionCode = TextUtils.isEmpty(AppInfo.getVersionCode(getActivity())) ? "?" : AppInfo.getVersionCode(getActivity());
        final String appInstallationId = TextUtils.isEmpty(AppInfo.getInstallationId()) ? "?" : AppInfo.getInstallationId();
        final String androidVersionRelease = !TextUtils.isEmpty(Build.VERSION.RELEASE) ? Build.VERSION.RELEASE : "?";

        ((TextView) result.findViewById(R.id.support_info)).
                setText(String.format("copy for support:\n%s,%s,%s,%s", appInstallationId, androidVersionRelease, appVersionCode, uid));

        // Buttons ---
        View termsButton = result.findViewById(R.id.terms_of_service);
        // Each click uses the clicked view's context to open its page.
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SnackbarUtils.openUrl(view.getContext(), "https://www.vendor.example/terms-of-service");
            }
        });
        View policyButton = result.findViewById(R.id.privacy_policy);
        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SnackbarUtils.openUrl(view.getContext(), "https://www.vendor.example/privacy-policy");
            }
        });

        return result;
    }


    @Override
    public String getScreenTitle() {
        return getString(R.string.preference_root_about_title);
    }

    @Override
    public String getParentKey() {
        // Names the help fragment as this screen's parent.
        return "PrefFragmentHelp";
    }

    @Override
    public String getFragmentKey() {
        return "PrefFragmentAbout";
    }

    /**
     * No intents are handled on this screen.
     */
    @Override
    public void onIntentReceived(Intent intent) {

    }
}
