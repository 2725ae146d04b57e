/*
 * Runs a settings screen where the user types a promotion code to unlock achievements. On creation
 * it either shows a final resolution panel, when everything is already owned, or shows a progress
 * view. In that second case it checks the network, listens for Android connectivity broadcasts and
 * subscribes to two realtime database references as a ValueEventListener. Database callbacks fill
 * the shared connected and promoCode fields, and the entry form appears once both are known.
 * Redeeming checks the input, connectivity and the code's validUntil date, then unlocks every
 * matched product in AchievementStore. The show methods switch between the progress view, the
 * entry form and the resolution panel.
 */
package com.valrato.water.alarm.ui.pref;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.DatabaseRefs;
import com.valrato.water.alarm.data.user.AchievementStore;
import com.valrato.water.alarm.share.data.model.PromoCode;
import com.valrato.water.alarm.share.util.ColorUtils;
import com.valrato.water.alarm.share.util.Logger;
import com.valrato.water.alarm.util.ErrorReporter;
import com.valrato.water.alarm.util.SnackbarUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Acts as its own ValueEventListener for both database references, so onDataChange tells the two
 * streams apart by snapshot key.
 */
public class PrefFragmentPromoCode extends BasePrefFragment implements ValueEventListener {
    private View rootView;
    private View progressView;
    private ViewGroup enterCodeLayout;
    private EditText codeInput;
    private Button redeemButton;
    private TextView enterCodeHelp;
    private ViewGroup resolutionLayout;
    private ImageView resolutionIcon;
    private TextView resolutionTitle;
    private TextView resolutionDescription;
    private Button resolutionButton;
    private TextView promoCodeTip;

    /**
     * Three states: null means the connection is not yet known, which holds back onPromoReady; it
     * becomes false when the device is offline or the "connected" snapshot says so.
     */
    private Boolean connected = null;
    /**
     * Stays null until a "promo-code" snapshot arrives; parseValidUntil turns a null here into a
     * generic failure during redemption.
     */
    private PromoCode promoCode = null;
    /**
     * Makes onPromoReady run only the first time both connected and promoCode are known, even
     * though later snapshots keep arriving.
     */
    private boolean promoInitialized = false;

    public static Fragment newInstance() {
        Fragment fragment = new PrefFragmentPromoCode();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_promo_code, container, false);

        rootView = view.findViewById(R.id.root);
        progressView = view.findViewById(R.id.progress);

        enterCodeLayout = (ViewGroup)(view.findViewById(R.id.enter_code_layout));
        codeInput = (EditText)enterCodeLayout.findViewById(R.id.promo_code_text);
        redeemButton = (Button)enterCodeLayout.findViewById(R.id.redeem_button);
        enterCodeHelp = (TextView)(enterCodeLayout.findViewById(R.id.enter_code_help));

        resolutionLayout = (ViewGroup)(view.findViewById(R.id.resolution_layout));
        resolutionIcon = (ImageView)resolutionLayout.findViewById(R.id.resolution_icon);
        resolutionTitle = (TextView)resolutionLayout.findViewById(R.id.resolution_title);
        resolutionDescription = (TextView)resolutionLayout.findViewById(R.id.resolution_description);
        resolutionButton = (Button)resolutionLayout.findViewById(R.id.resolution_button);

        promoCodeTip = (TextView)(view.findViewById(R.id.promo_code_tip));
        promoCodeTip.setText(ColorUtils.fromHtml(view.getContext(), R.string.preference_promotion_code_info));

        // When Pro and all cup themes are owned and nothing is pending, the screen returns before
        // registering any receiver or listener; onDestroy copes with that by catching the
        // unregister failure.
        if (AchievementStore.isInitialized() && !AchievementStore.getInstance().hasPendingUnlocks()
                && AchievementStore.getInstance().hasPro() && AchievementStore.getInstance().hasAllCupThemes()) {
            // User has earned all codes. No further codes can be redeemed.
            showResolutionWithDescription(getString(R.string.preference_promotion_code_already_earned_all_possible_codes), null);
            return view;
        }

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemCode();
            }
        });

        // Marks the field with an error on each edit that leaves it empty, and clears the error as
        // soon as it has text.
        codeInput.addTextChangedListener(
            new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        codeInput.setError(getString(R.string.preference_promotion_code_empty_message));
                    } else {
                        codeInput.setError(null);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            }
        );

        // Returning true consumes the Done action so the keyboard does not handle it as well; any
        // other action falls through.
        codeInput.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // EditorInfo.IME_ACTION_DONE
                    if (actionId == 6) {
                        redeemCode();
                        return true;
                    }
                    return false;
                }
            }
        );

        // The progress view stays up until onDataChange has both values, unless
        // updateConnectivityState finds no network and swaps in the offline snackbar and the entry
        // form at once.
        showLoading();
        updateConnectivityState();
        // Registered on the activity, so it must be unregistered in onDestroy to avoid leaking the
        // receiver.
        getActivity().registerReceiver(
                connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Both references report to this same instance, and the fields they fill are combined in
        // onDataChange.
        DatabaseRefs.getConnectedRef().addValueEventListener(this);
        DatabaseRefs.getPromoCodeRef().addValueEventListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens after the early return in onCreateView.
        try {
            getActivity().unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {
            // Receiver may not have been registered
        }

        DatabaseRefs.getConnectedRef().removeEventListener(this);
        DatabaseRefs.getPromoCodeRef().removeEventListener(this);
        hideKeyboard();
        // Puts the database back online, since updateConnectivityState may have called goOffline
        // while this screen was open.
        DatabaseRefs.getDatabase().goOnline();
        super.onDestroy();
    }

    /**
     * A network that is still connecting counts as connected; a null active network means none.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only the offline branch sets connected; going online leaves it unchanged until the next
     * "connected" snapshot reports the real state.
     */
    private void updateConnectivityState() {
        if (!isNetworkConnected()) {
            DatabaseRefs.getDatabase().goOffline();
            connected = false;
            showMessageRes(R.string.intro_offline);
        } else {
            DatabaseRefs.getDatabase().goOnline();
        }
    }

    private void onPromoReady() {
        showEntryForm();
    }

    /**
     * Reacts to connectivity broadcasts by checking the network again; intents without an action
     * are ignored.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            updateConnectivityState();
        }
    };

    /**
     * Checks run in a fixed order: store ready, non-empty text, connected, parseable date, date
     * check, then a match. Each failure and the success end in showMessage or showError, and both
     * bring back the entry form after showLoading.
     */
    private void redeemCode() {
        String promoCodeText = codeInput.getText().toString().trim();
        if (!AchievementStore.isInitialized()) {
            showMessageRes(R.string.intro_start_now_failed);
            return;
        }

        if (TextUtils.isEmpty(promoCodeText)) {
            showErrorRes(R.string.preference_promotion_code_empty_message);
            return;
        }

        showLoading();
        if (!connected) {
            showMessageRes(R.string.intro_offline);
            return;
        }

        // Null when the promo data has not loaded or its date is missing or malformed; this is
        // reported as a general failure, not as a bad code.
        org.joda.time.b_2 validUntil = parseValidUntil(promoCode);
        if (validUntil == null) {
            showMessageRes(R.string.intro_start_now_failed);
            return;
        }
        // When this check against validUntil is true, the text is rejected with the same
        // invalid-code message as an unmatched code.
        if (org.joda.time.b_2.a().c(validUntil.t(validUntil.j().k()))) {
            showErrorRes(R.string.preference_promotion_code_invalid_code_message);
            return;
        }

        // An empty list means the text matched none of the configured codes; for example, the
        // all-themes code yields three theme ids here.
        ArrayList<String> redeemableProducts = getRedeemableProducts(promoCodeText, promoCode);
        if (redeemableProducts == null || redeemableProducts.size() == 0) {
            showErrorRes(R.string.preference_promotion_code_invalid_code_message);
            return;
        }

        // Each id is unlocked with the source tag "redeem_code" and the entered text, one call per
        // product.
        for (String product : redeemableProducts) {
            AchievementStore.getInstance().setUnlocked(getActivity(), product, true, "redeem_code", promoCodeText);
        }

        PrefAnalytics.onPromoCodeRedeemed();
        showMessageRes(R.string.preference_promotion_code_successful_redeemed_title);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
        } catch (Exception e) {
            // Ignored: keyboard cannot be hidden
        }
    }

    /**
     * Matching is exact and case-sensitive on the trimmed text, and checks Pro first, then ads,
     * then themes. A text equal to both the Pro and the all-themes code yields only pro_upgrade.
     * Because the text is non-empty, code fields that are null never match. The result is never
     * null, only possibly empty.
     */
    private ArrayList<String> getRedeemableProducts(String promoCodeText, PromoCode promoCode) {
        ArrayList<String>result = new ArrayList<String>();
        // Promo code -> achievement ID
        if (TextUtils.equals(promoCodeText, promoCode.getPro())) {
            result.add("pro_upgrade");
        } else if (TextUtils.equals(promoCodeText, promoCode.getAds())) {
            result.add("no_ads");
            AchievementStore.getInstance().setUnlocked(getActivity(), "no_ads", true, "redeem_code", promoCodeText);
        } else {
            // Each theme is tested on its own, so the all-themes code adds all three ids and a
            // single-theme code adds just one.
            if (TextUtils.equals(promoCodeText, promoCode.getAllThemes()) || TextUtils.equals(promoCodeText, promoCode.getThemeBubble())) {
                result.add("cuptheme_bubble");
            }
            if (TextUtils.equals(promoCodeText, promoCode.getAllThemes()) || TextUtils.equals(promoCodeText, promoCode.getThemeCrunch())) {
                result.add("cuptheme_crunch");
            }
            if (TextUtils.equals(promoCodeText, promoCode.getAllThemes()) || TextUtils.equals(promoCodeText, promoCode.getThemePinki())) {
                result.add("cuptheme_pinki");
            }
        }
        return result;
    }

    /**
     * Returns null when the promo data, or its trimmed validUntil, is absent or empty, so that
     * redeemCode can tell "no date" apart from a bad code.
     */
    private org.joda.time.b_2 parseValidUntil(PromoCode promoCode) {
        if (promoCode == null) {
            return null;
        }

        String validUntil = promoCode.getValidUntil();
        if (validUntil != null) {
            validUntil = validUntil.trim();
        }

        if (TextUtils.isEmpty(validUntil)) {
            return null;
        }

        try {
            // Format: day.month.year
            String[] parts = validUntil.split("\\.");
            // The parts are passed as year, month and day. Fewer than three parts throw
            // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException;
            // both land in the catch below.
            return new org.joda.time.b_2()
                .L_()
                .a(
                    Integer.valueOf(parts[2]),
                    Integer.valueOf(parts[1]),
                    Integer.valueOf(parts[0]));
        } catch (Exception e) {
            // A malformed date is logged and reported, and null is returned rather than the error
            // being rethrown, so redemption shows a general failure.
            Logger.logError("PrefFragmentPromoCode", "error parsing validUntil from PromoCode: " + validUntil, e);
            ErrorReporter.report(e);
            return null;
        }
    }

    private void showErrorRes(int resourceId) {
        showError(getString(resourceId));
    }

    /**
     * Shows the message as the field's inline error and returns to the entry form; the keyboard is
     * left open for correcting the text.
     */
    private void showError(String message) {
        codeInput.setError(message);
        showEntryForm();
    }

    private void showMessageRes(int resourceId) {
        showMessage(getString(resourceId));
    }

    /**
     * Hides the keyboard first so the snackbar is not hidden behind it, then returns to the entry
     * form.
     */
    private void showMessage(String message) {
        hideKeyboard();
        SnackbarUtils.make(rootView, message, -1).show();
        showEntryForm();
    }

    /**
     * Convenience overloads pass null for the missing parts, which hides their views in
     * showResolutionFull.
     */
    private void showResolutionWithDescription(String title, String description) {
        showResolutionWithButton(title, description, null);
    }

    private void showResolutionWithButton(String title, String description, String buttonText) {
        showResolutionFull(title, description, buttonText, null, null);
    }

    /**
     * An empty or null title, description or button text keeps the view's old text but hides the
     * view. A non-null iconTint makes the icon a mutated copy of the drawable wrapped by
     * DrawableCompat. Finally it hides progress, the form and the tip, and shows only the
     * resolution panel.
     */
    private void showResolutionFull(String title, String description, String buttonText, Integer iconResource, Integer iconTint) {
        if (!TextUtils.isEmpty(title)) {
            resolutionTitle.setText(title);
        }
        if (!TextUtils.isEmpty(description)) {
            resolutionDescription.setText(description);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            resolutionButton.setText(buttonText);
        }
        if (iconResource != null) {
            if (iconTint != null) {
                Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), iconResource)).mutate();
                resolutionIcon.setImageDrawable(d);
            } else {
                resolutionIcon.setImageResource(iconResource);
            }
        }
        resolutionTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        resolutionDescription.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        resolutionButton.setVisibility(TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);
        resolutionIcon.setVisibility(iconResource == null ? View.GONE : View.VISIBLE);

        progressView.setVisibility(View.GONE);
        enterCodeLayout.setVisibility(View.GONE);
        resolutionLayout.setVisibility(View.VISIBLE);
        promoCodeTip.setVisibility(View.GONE);
    }

    private void showEntryForm() {
        // Unlike the check in onCreateView, this one ignores pending unlocks, so a redemption that
        // completes the set switches straight to the resolution panel.
        if (AchievementStore.isInitialized() && AchievementStore.getInstance().hasPro() && AchievementStore.getInstance().hasAllCupThemes()) {
            // User has earned all codes. No further codes can be redeemed.
            showResolutionWithDescription(getString(R.string.preference_promotion_code_already_earned_all_possible_codes), null);
            return;
        }

        String earnedCodes = describeEarnedCodes();
        // The help text is rewritten only when something has been earned; otherwise the layout's
        // own text is kept.
        if (!TextUtils.isEmpty(earnedCodes)) {
            enterCodeHelp.setText(
                getString(R.string.preference_promotion_code_desc)
                    + "\n\n"
                    + getString(R.string.preference_promotion_code_already_earned_title)
                    + "\n"
                    + earnedCodes);
        }
        progressView.setVisibility(View.GONE);
        enterCodeLayout.setVisibility(View.VISIBLE);
        resolutionLayout.setVisibility(View.GONE);
        promoCodeTip.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every other panel so only the progress view shows while data or a redemption is under
     * way.
     */
    private void showLoading() {
        progressView.setVisibility(View.VISIBLE);
        enterCodeLayout.setVisibility(View.GONE);
        resolutionLayout.setVisibility(View.GONE);
        promoCodeTip.setVisibility(View.GONE);
    }

    /**
     * Returns an empty string when the store is not ready or nothing is unlocked. Pro adds two
     * lines, Pro features and ad-free, because Pro also covers the ad-free line, while no_ads
     * alone adds only the ad-free line. For example, Pro plus the bubble theme gives three lines,
     * each starting with "- ".
     */
    private String describeEarnedCodes() {
        StringBuilder sb = new StringBuilder();

        if (!AchievementStore.isInitialized()) {
            return sb.toString();
        }

        if (AchievementStore.getInstance().isUnlocked("pro_upgrade")) {
            sb.append("- ");
            sb.append(ColorUtils.fromHtml(getString(R.string.preference_promotion_code_type_pro_features)));
            sb.append("\n");
        }
        // Consolidate all ads free items (Pro, individual no_ads) into one line
        if (AchievementStore.getInstance().isUnlocked("pro_upgrade") || AchievementStore.getInstance().isUnlocked("no_ads")) {
            sb.append("- ");
            sb.append(ColorUtils.fromHtml(getString(R.string.preference_promotion_code_type_ad_free)));
            sb.append("\n");
        }
        if (AchievementStore.getInstance().isUnlocked("cuptheme_bubble")) {
            sb.append("- ");
            sb.append(String.format(getString(R.string.preference_promotion_code_type_cuptheme), "BUBBLE"));
            sb.append("\n");
        }
        if (AchievementStore.getInstance().isUnlocked("cuptheme_crunch")) {
            sb.append("- ");
            sb.append(String.format(getString(R.string.preference_promotion_code_type_cuptheme), "CRUNCH"));
            sb.append("\n");
        }
        if (AchievementStore.getInstance().isUnlocked("cuptheme_pinki")) {
            sb.append("- ");
            sb.append(String.format(getString(R.string.preference_promotion_code_type_cuptheme), "PINKI"));
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public String getTitle() {
        return getString(R.string.preference_promotion_code_title);
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // A null value counts as offline. Every later change shows either the offline snackbar or
        // the form again, not just the first one.
        if (TextUtils.equals(snapshot.getKey(), "connected")) {
            Boolean value = snapshot.getValue(Boolean.class);
            connected = value == null ? false : value;
            if (!connected) {
                showMessageRes(R.string.intro_offline);
            } else {
                showEntryForm();
            }
        } else if (TextUtils.equals(snapshot.getKey(), "promo-code")) {
            // Each update replaces the cached codes, so a redemption always checks against the
            // latest data.
            promoCode = snapshot.getValue(PromoCode.class);
        }
        // Runs after either branch, so whichever of the two values arrives last triggers the
        // one-time readiness step.
        if (!promoInitialized && connected != null && promoCode != null) {
            promoInitialized = true;
            onPromoReady();
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {}

    @Override
    public void handleIntent(Intent intent) {
        // Intentionally empty. No intents handled specially.
    }

    @Override
    public String getFragmentName() {
        // Fixed name string returned to the base class.
        return "PrefFragmentPromoCode";
    }

    @Override
    public String getHelpFragmentName() {
        // Names the help screen linked to this one.
        return "PrefFragmentHelp";
    }
}
