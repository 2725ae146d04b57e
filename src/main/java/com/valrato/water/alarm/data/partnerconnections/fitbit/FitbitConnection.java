/*
 * Links the app to the Fitbit web API for water logging. An implicit-grant OAuth page opens in a
 * Custom Tab or a browser, and the redirect returns through onNewIntent. That handler parses the
 * token, user id, expiry and scopes and stores them in shared preferences keyed by the partner's
 * unique id; arePermissionsGranted and needsResolution read those values back. Retrofit calls
 * fetch (queued) and insert, update and delete (blocking) water logs, converting between
 * nanoliters inside the app and milliliters on the wire. insertDrinkImpl first refreshes the
 * stored UTC offset from the profile, and both insert and the day query use that offset to pick
 * the date sent.
 */
package com.valrato.water.alarm.data.partnerconnections.fitbit;

import e.CrashLogger;
import bratevel.ImplResult;
import bratevel.PartnerConnection;
import bratevel.PartnerInfo;
import bratevel.ResolutionResponder;

import androidx.browser.customtabs.CustomTabColorSchemeParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import achievements.AchievementState;

import com.zipoapps.premiumhelper.d_2;

import app.factory.RefPaths;

import hydration.HydrationCalculator;

import settings.AppSettings;

import units.UnitSystem;

import util.TextSanitizer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.FitbitApi;
import com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.FitbitClient;
import com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models.FitbitUser;
import com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models.FitbitUserWrapper;
import com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models.FitbitWaterLog;
import com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models.FitbitWaterLogWrapper;
import com.valrato.water.alarm.data.partnerconnections.fitbit.retrofit.models.FitbitWaterLogs;
import com.valrato.water.alarm.data.realtimedatabase.entities.ValueChange;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class FitbitConnection extends PartnerConnection {

    public FitbitConnection(PartnerInfo info, Context context) {
        super(info, context);
    }

    /**
     * Reports success at once without reading any stored token; token validity is checked
     * separately by arePermissionsGranted.
     */
    @Override
    public void initialize(ResolutionListener listener) {
        boolean connected = true;
        listener.onResolution(this, connected);
    }

    /**
     * A null or empty array returns true without looking at stored credentials. Otherwise every
     * check must pass: the token must not expire within three minutes, the token, user id and
     * scope string must be non-empty, and each listed type must be covered by the scopes.
     */
    @Override
    public boolean arePermissionsGranted(Context context, int[] transactionTypeCombinations) {
        if (transactionTypeCombinations != null && transactionTypeCombinations.length > 0) {
            if (isAccessTokenExpired(context)) {
                return false;
            }
            if (TextUtils.isEmpty(AppSettings.getInstance(context).getAccessToken(getInfo().getUniqueId()))) {
                return false;
            }
            if (TextUtils.isEmpty(AppSettings.getInstance(context).getUserId(getInfo().getUniqueId()))) {
                return false;
            }
            // The scope string is stored exactly as the redirect delivered it, so the checks below
            // are plain substring matches.
            String grantedScopes = AppSettings.getInstance(context).preferences.getString(RefPaths.concat(getInfo().getUniqueId(), "_oauth_granted_scopes"), null);
            if (TextUtils.isEmpty(grantedScopes)) {
                return false;
            }
            boolean hasWeightScope = grantedScopes.contains("weight");
            boolean hasProfileScope = grantedScopes.contains("profile");
            boolean hasWeightAndProfile = hasWeightScope && hasProfileScope;
            boolean hasNutritionScope = grantedScopes.contains("nutrition");

            // Types 10 and 11 need nutrition, while 20 and 21 need both weight and profile; a
            // single uncovered type fails the whole array. For example, {10, 20} with stored
            // scopes "nutrition profile" fails on 20.
            for (int transactionType : transactionTypeCombinations) {
                boolean isTransactionRelevant;
                if (transactionType == 10 || transactionType == 11) {
                    isTransactionRelevant = hasNutritionScope;
                } else if (transactionType == 20 || transactionType == 21) {
                    isTransactionRelevant = hasWeightAndProfile;
                } else {
                    // any other transaction type is not covered by the Fitbit scopes
                    isTransactionRelevant = false;
                }
                if (!isTransactionRelevant) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * The result is computed synchronously on the calling thread and handed straight to the
     * callback; a null callback simply drops it.
     */
    @Override
    public void arePermissionsGranted(Context context, int[] transactionTypeCombinations, Consumer<Boolean> callback) {
        boolean connected = arePermissionsGranted(context, transactionTypeCombinations);
        if (callback != null) {
            callback.accept(connected);
        }
    }


    /**
     * Builds a Custom Tabs view intent by hand, using the support-library extra keys for session,
     * toolbar color, instant apps and share state. It then opens the authorize URL in a chosen
     * Custom Tabs browser, or as a plain view intent when none is found.
     */
    @Override
    public void startRequestPermissionUiFlow(final Activity activity, int[] transactionTypeCombinations, PermissionUi permissionUi) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Bundle toolbarColorBundle = new Bundle();
        toolbarColorBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", Color.CYAN);
        // A freshly created intent never has the session extra, so a null session binder is always
        // added; its presence marks the intent as a Custom Tabs launch with no bound session.
        if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle sessionBundle = new Bundle();
            sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(sessionBundle);
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        intent.putExtras(new CustomTabColorSchemeParams.Builder().build().toBundle());
        // This is added after the color-scheme bundle, so the toolbar color set here wins if both
        // bundles carry the same key.
        intent.putExtras(toolbarColorBundle);
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
        // NO_HISTORY drops the login page from the back stack once it redirects, and
        // EXCLUDE_FROM_RECENTS keeps it out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // response_type=token makes the token come back in the redirect URI itself, which
        // handleNewIntentForPermissionRequestFlow parses. expires_in asks for 31536000 seconds,
        // which is 365 days, and prompt=consent shows the consent screen every time. The redirect
        // path contains "logincallback", which is the marker the handler looks for.
        Uri oauthUri = Uri.parse("https://www.fitbit.com/oauth2/authorize?"
                + "response_type=token&client_id=" + activity.getString(2131886483) + "&"
                + "scope=profile weight nutrition&"
                + "expires_in=31536000&"
                + "redirect_uri=" + activity.getString(R.string.fitbit_redirect_uri_scheme)+"://fitbit.logincallback"
                + "&prompt=consent");
        // The chosen package is cached in a static field, so the lookup below runs once per
        // process. If the lookup finds nothing, null stays cached and the lookup repeats on the
        // next call.
        String customTabsPackageName = HydrationCalculator.packageNameToUse;
        if (customTabsPackageName == null) {
            // resolve and cache a browser package that supports Custom Tabs
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
            String defaultViewHandlerPackageName = null;
            PackageManager pm = activity.getPackageManager();
            ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(browserIntent, 0);
            if (defaultViewHandlerInfo != null) {
                defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
            }

            // Lists every app that can open a plain web URL; only those that also expose a Custom
            // Tabs service are kept below.
            List<ResolveInfo> allWebHandlerInfos = pm.queryIntentActivities(browserIntent, 0);

            List<String> packagesSupportingCustomTabs = new ArrayList<>();
            for (ResolveInfo info : allWebHandlerInfos) {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(info.activityInfo.packageName);
                // A package counts as Custom Tabs capable when it resolves the Custom Tabs service
                // action.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName);
                }
            }
            // The selection order is as follows. No candidate leaves the cache null, and exactly
            // one candidate is taken as is. With several, the default browser is used if it
            // supports Custom Tabs and the URL has no specialized app handler; otherwise the first
            // match from a fixed list of browser package names is used. If none of these match,
            // the field stays null.
            if (packagesSupportingCustomTabs.isEmpty()) {
                HydrationCalculator.packageNameToUse = null;
            } else if (packagesSupportingCustomTabs.size() == 1) {
                HydrationCalculator.packageNameToUse = packagesSupportingCustomTabs.get(0);
            } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName) && !hasSpecializedHandlerIntents(activity, browserIntent) && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                HydrationCalculator.packageNameToUse = defaultViewHandlerPackageName;
            } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                HydrationCalculator.packageNameToUse = "com.android.chrome";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                HydrationCalculator.packageNameToUse = "com.chrome.beta";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                HydrationCalculator.packageNameToUse = "com.chrome.dev";
            } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                HydrationCalculator.packageNameToUse = "com.google.android.apps.chrome";
            }
            customTabsPackageName = HydrationCalculator.packageNameToUse;
        }
        // A null package means no Custom Tabs browser was found, so a plain view intent is used
        // instead.
        if (customTabsPackageName == null) {
            launchOAuthInBrowser(activity, oauthUri);
        } else {
            // Pinning the package opens the Custom Tabs intent in that browser instead of a
            // chooser.
            intent.setPackage(customTabsPackageName);
            d_2.a();
            intent.setData(oauthUri);
            androidx.core.content.ContextCompat.startActivity(activity, intent, null);
        }
    }


    /**
     * Tries one fixed browser package first. ActivityNotFoundException means it is not installed,
     * so the package is cleared and the system picks any handler. A failure in the second
     * startActivity propagates to the caller.
     */
    private static void launchOAuthInBrowser(Activity activity, Uri oauthUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, oauthUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            intent.setPackage("com.android.chrome");
            activity.startActivity(intent);
            d_2.a();
            return;
        } catch (ActivityNotFoundException ignored) {
            intent.setPackage(null);
        }
        activity.startActivity(intent);
        d_2.a();
    }

    /**
     * Returns true when any handler of the intent declares a filter with at least one data
     * authority and at least one data path, meaning an app registered for specific URLs rather
     * than a general browser. GET_RESOLVED_FILTER is what fills in the filter field checked below.
     */
    private static boolean hasSpecializedHandlerIntents(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> specializedHandlerResolveInfos = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            if (specializedHandlerResolveInfos == null || specializedHandlerResolveInfos.size() == 0) {
                return false;
            }

            for (ResolveInfo specializedHandlerResolveInfo : specializedHandlerResolveInfos) {
                IntentFilter filter = specializedHandlerResolveInfo.filter;
                // Handlers with no filter, with a filter lacking authorities or paths, or with no
                // activity info are skipped.
                if (filter == null) {
                    continue;
                }
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) {
                    continue;
                }
                if (specializedHandlerResolveInfo.activityInfo == null) {
                    continue;
                }
                return true;
            }
        } catch (RuntimeException e) {
            // A RuntimeException from PackageManager is logged and treated as "no specialized
            // handler".
            Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers");
        }
        return false;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        handleNewIntentForPermissionRequestFlow(activity, intent);
    }

    /**
     * Resolution is needed exactly when arePermissionsGranted fails for the types that are both
     * supported and enabled in settings, so an empty set never needs it. The responder is cast to
     * ResolutionResponder, so any other implementation throws.
     */
    @Override
    public void needsResolution(Context context, ResolutionRequest responder) {
        boolean isResolutionRequired = !arePermissionsGranted(context, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context));
        ((ResolutionResponder) responder).onResolutionChecked(this, isResolutionRequired);
    }

    /**
     * Because initialize reports true synchronously, the lambda runs at once. If the activity is
     * gone or finishing, the listener is never called. With checkPermissionsOnResolved, stored
     * credentials are checked against the enabled types, and a failure shows the
     * expired-permission dialog instead of resolving.
     */
    @Override
    public void initializeWithUIResolution(ResolutionListener listener, PermissionUi permissionUi, boolean checkPermissionsOnResolved) {
        this.initialize((flow, ok) -> {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                if (!ok) {
                    showNoResolutionDialog(permissionUi);
                    return;
                }
                if (checkPermissionsOnResolved) {
                    int transactions[] = getInfo().getSupportedAndInSettingsEnabledTransactionTypes(activity);
                    boolean permissionsGranted = arePermissionsGranted(activity, transactions);
                    if (!permissionsGranted) {
                        showPermissionExpiredDialog(permissionUi);
                        return;
                    }
                }
                listener.onResolution(this, true);
            }
        });
    }

    /**
     * These are the parameter names read from the redirect URI after it is split into
     * fragmentDataMap.
     */
    static final String EXTRA_ACCESS_TOKEN = "access_token";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_EXPIRES_IN = "expires_in";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_SCOPE = "scope";

    /**
     * Only intents whose data string contains "logincallback" are handled as OAuth redirects; any
     * other intent is ignored.
     */
    private void handleNewIntentForPermissionRequestFlow(final Activity activity, Intent intent) {
        if (intent == null) {
            return;
        }
        if (!TextUtils.isEmpty(intent.getDataString()) && intent.getDataString().contains("logincallback")) {
            String fragmentResponse = intent.getDataString();

            Map<String, String> fragmentDataMap = new HashMap<>();

            if (!TextUtils.isEmpty(fragmentResponse)) {
                String[] fragmentComponents = fragmentResponse.split("[#,&,?]");
                for (String component : fragmentComponents) {
                    try {
                        // A limit of 2 keeps any further '=' characters inside the value.
                        if (component.split("=", 2).length == 2) {
                            fragmentDataMap.put(component.split("=", 2)[0], component.split("=", 2)[1]);
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
            String error = fragmentDataMap.get(EXTRA_ERROR);
            error = TextSanitizer.sanitize(error);
            // An error parameter takes precedence over any token in the same redirect.
            if (!TextUtils.isEmpty(error)) {
                // access_denied clears the stored token, user id and scopes, and sets the expiry
                // one millisecond in the past so isAccessTokenExpired reports expired. It also
                // disables every partner transaction type in settings. Any other error only
                // reports failure and keeps the stored credentials.
                if (error != null && error.equals("access_denied")) {
                    AppSettings.getInstance(activity).preferences.edit().putString(getInfo().getUniqueId() + "_oauth_access_token", null).apply();
                    AppSettings.getInstance(activity).preferences.edit().putString(getInfo().getUniqueId() + "_oauth_user_id", null).apply();
                    AppSettings.getInstance(activity).preferences.edit().putLong(getInfo().getUniqueId() + "_oauth_access_token_expire_time", System.currentTimeMillis() - 1).apply();
                    AppSettings.getInstance(activity).preferences.edit().putString(getInfo().getUniqueId() + "_oauth_granted_scopes", null).apply();

                    int[] transactions = PartnerConnection.getAllPartnerTransactionTypes();

                    for (int transactionCombination : transactions) {
                        getInfo().setTransactionTypeEnabledInSettings(activity, transactionCombination, false);
                    }
                    onPermissionRequestFinished(false);
                } else {
                    onPermissionRequestFinished(false);
                }
            } else {
                // The token, user id, a numeric expires_in and a usable scope set must all be
                // present; otherwise failure is reported and nothing is stored.
                String accessToken = fragmentDataMap.get(EXTRA_ACCESS_TOKEN);
                accessToken = TextSanitizer.sanitize(accessToken);
                if (TextUtils.isEmpty(accessToken)) {
                    onPermissionRequestFinished(false);
                    return;
                }
                String userId = fragmentDataMap.get(EXTRA_USER_ID);
                userId = TextSanitizer.sanitize(userId);
                if (TextUtils.isEmpty(userId)) {
                    onPermissionRequestFinished(false);
                    return;
                }
                // -5364666000000L marks an unknown expiry
                long expiresInMs = -5364666000000L;
                // expires_in arrives in seconds and is multiplied by 1000, so 31536000 becomes
                // 31536000000 ms. A non-numeric value throws inside this block, is swallowed, and
                // leaves the marker in place, which then fails the flow.
                try {
                    String expiresIn = fragmentDataMap.get(EXTRA_EXPIRES_IN);
                    expiresIn = TextSanitizer.sanitize(expiresIn);
                    if (expiresIn != null && !TextUtils.isEmpty(expiresIn)) {
                        expiresInMs = Long.parseLong(expiresIn) * 1000;
                    }
                } catch (Exception ignored) {
                }
                if (expiresInMs == -5364666000000L) {
                    onPermissionRequestFinished(false);
                    return;
                }
                String scopes = fragmentDataMap.get(EXTRA_SCOPE);
                boolean hasWeightAndProfile = scopes != null && scopes.contains("weight") && scopes.contains("profile");
                boolean hasNutrition = scopes != null && scopes.contains("nutrition");
                // The grant is accepted with nutrition alone, or with both weight and profile; a
                // grant with only one of weight or profile and no nutrition is rejected.
                if (!hasWeightAndProfile && !hasNutrition) {
                    onPermissionRequestFinished(false);
                    return;
                }
                // The expiry is stored as an absolute time, now plus expires_in, which is what
                // isAccessTokenExpired compares against. Each value is written through its own
                // editor with apply.
                AppSettings.getInstance(activity).preferences.edit().putString(getInfo().getUniqueId() + "_oauth_access_token", accessToken).apply();
                AppSettings.getInstance(activity).preferences.edit().putString(getInfo().getUniqueId() + "_oauth_user_id", userId).apply();
                AppSettings.getInstance(activity).preferences.edit().putLong(getInfo().getUniqueId() + "_oauth_access_token_expire_time", System.currentTimeMillis() + expiresInMs).apply();
                AppSettings.getInstance(activity).preferences.edit().putString(getInfo().getUniqueId() + "_oauth_granted_scopes", scopes).apply();
                onPermissionRequestFinished(true);
            }
        }
    }

    /**
     * Fetches one day's Fitbit water logs without blocking, through enqueue. Results reach
     * callbackImpl from the Retrofit callback as ValueChange entries whose id is the Fitbit log id
     * and whose value is in nanoliters.
     */
    @Override
    public void requestDrinksOfDayImpl(Context context, AchievementState eventDate, DrinksRequestCallback callback, DrinksFetchListener callbackImpl) {
        org.joda.time.format.DateTimeFormatter dtf = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd");
        String dateString;

        // When the day contains the present moment, the date is recomputed. The event day gets the
        // current local time of day, that instant is read in UTC and shifted by the stored Fitbit
        // offset, so the date matches the account's zone. For example, 00:30 local at UTC+2 is
        // 22:30 UTC on the day before, and a stored offset of 7200000 ms moves it back to 00:30 on
        // the right day. Any other day is printed straight from eventDate.day.
        if (eventDate.interval.containsNow()) {
            DateTime localEventTimestamp = new DateTime(System.currentTimeMillis());
            DateTime localEventDateConverted = eventDate.day.withMillisOfDay(localEventTimestamp.getMillisOfDay());
            long timestampConverted = localEventDateConverted.getMillis();

            // The offset defaults to 0 until requestProfile has stored one, in which case plain
            // UTC is used.
            int utcOffset = AppSettings.getInstance(context).preferences.getInt(RefPaths.concat(getInfo().getUniqueId(), "_offset_from_utc_millis"), 0);

            org.joda.time.format.DateTimeFormatter fmt = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd");
            DateTime utcDate = new DateTime(timestampConverted, DateTimeZone.UTC);

            final DateTime finalDate;

            if (utcOffset != 0) {
                finalDate = utcDate.withMillis(utcDate.getChronology().millis().add(utcDate.getMillis(), utcOffset));
            } else {
                finalDate = utcDate;
            }

            dateString = fmt.print(finalDate);
        } else {
            dateString = dtf.print(eventDate.day);
        }

        try {
            // Building and enqueueing the call can throw synchronously; that goes to onError and
            // the crash log. Network failures arrive in onFailure instead.
            FitbitClient.getApi(AppSettings.getInstance(context).getAccessToken(getInfo().getUniqueId())).getWaterLogs(AppSettings.getInstance(context).getUserId(getInfo().getUniqueId()), dateString)
                    .enqueue(new Callback<FitbitWaterLogs>() {
                        @Override
                        public void onResponse(Call<FitbitWaterLogs> call, Response<FitbitWaterLogs> response) {

                            // A non-2xx response is reported as an error carrying the HTTP
                            // message.
                            if (!response.isSuccessful()) {
                                callbackImpl.onError(new Exception(response.message()), callback);
                                return;
                            }
                            FitbitWaterLogs fitbitWaterLogs = response.body();
                            ArrayList<ValueChange> drinkChanges = new ArrayList<>();

                            // A null body yields an empty success list, not an error.
                            if (fitbitWaterLogs != null) {
                                for (FitbitWaterLog fitbitWaterLog : fitbitWaterLogs.getWater()) {
                                    Float amountMilliliters = fitbitWaterLog.getAmount();
                                    String partnerDrinkId = fitbitWaterLog.getLogId();
                                    partnerDrinkId = TextSanitizer.sanitize(partnerDrinkId);
                                    // Entries with no amount or with an empty log id after
                                    // sanitizing are skipped.
                                    if (amountMilliliters != null && !TextUtils.isEmpty(partnerDrinkId)) {
                                        ValueChange valueChange = new ValueChange();
                                        valueChange.setId(partnerDrinkId);
                                        // Converts milliliters to nanoliters, so 250.0 ml × 1e6
                                        // gives 250000000.
                                        long amountNanoLiters = (long) Math.round(amountMilliliters * 1E06);
                                        valueChange.setValue(amountNanoLiters);
                                        drinkChanges.add(valueChange);
                                    }
                                }
                            }
                            callbackImpl.onSuccess(drinkChanges, callback);
                        }

                        @Override
                        public void onFailure(Call<FitbitWaterLogs> call, Throwable t) {
                            callbackImpl.onError(new Exception(t), callback);
                        }
                    });
        } catch (Exception e) {
            callbackImpl.onError(e, callback);
            CrashLogger.logException(e);
        }
    }

    /**
     * Runs a blocking request through execute. Only HTTP 204 yields ImplResult(null); any other
     * status, or an exception swallowed during the call, yields the no-argument ImplResult.
     */
    @Override
    public ImplResult deleteDrinkImpl(UnitSystem unitSystem, Context context, String partnerInternalDrinkID) {
        ImplResult result = null;
        Response<Void> response = null;
        FitbitApi api = FitbitClient.getApi(AppSettings.getInstance(context).getAccessToken(getInfo().getUniqueId()));

        try {
            response = api.deleteWaterLog(AppSettings.getInstance(context).getUserId(getInfo().getUniqueId()), partnerInternalDrinkID).execute();
        } catch (Exception ignored) {
        }

        if (response != null && response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
            result = new ImplResult(null);
        } else {
            result = new ImplResult();
        }
        return result;
    }

    /**
     * Returns null without sending a request when the drink has no amount for this unit system or
     * no Fitbit log id for this partner. Otherwise it sends a blocking update with the amount in
     * ml.
     */
    @Override
    public ImplResult updateDrinkImpl(UnitSystem unitSystem, Context context, WaterIntake drink) {

        Long amountNanoLiters = WaterIntake.getAmountWithFactorOrNull(drink, unitSystem);

        if (amountNanoLiters == null) {
            return null;
        }

        String partnerDrinkID = drink.getPartnerEntryId(getInfo().getUniqueId());

        if (TextUtils.isEmpty(partnerDrinkID)) {
            return null;
        }

        // Converts nanoliters to ml and formats with one decimal in the US locale, so the
        // separator is always a dot. For example, 330000000 becomes "330.0" and 12345678 becomes
        // "12.3".
        float amountMl = (float) (amountNanoLiters.longValue() / 1E06);
        String amountString = String.format(Locale.US, "%.1f", amountMl);

        Response<FitbitWaterLogWrapper> response = null;

        FitbitApi api = FitbitClient.getApi(AppSettings.getInstance(context).getAccessToken(getInfo().getUniqueId()));

        try {
            response = api.updateWaterLog(AppSettings.getInstance(context).getUserId(getInfo().getUniqueId()), partnerDrinkID, amountString, "ml").execute();
        } catch (Exception ignored) {
        }

        ImplResult result = null;

        // On success, the log id from the body goes into the result; it may be null if the body
        // lacks a water log. Any failure gives the no-argument ImplResult.
        if (response != null && response.isSuccessful()) {
            FitbitWaterLogWrapper responseWrapper = response.body();
            String newDrinkPartnerID = null;
            if (responseWrapper != null && responseWrapper.getWaterLog() != null) {
                newDrinkPartnerID = responseWrapper.getWaterLog().getLogId();
                newDrinkPartnerID = TextSanitizer.sanitize(newDrinkPartnerID);
            }
            result = new ImplResult(newDrinkPartnerID);
         } else {
            result = new ImplResult();
        }
        return result;
    }

    /**
     * Returns null when the drink has no amount for this unit system. Before logging, a blocking
     * profile request refreshes the stored UTC offset so the date below uses the account's current
     * zone; a failed profile request leaves the previous offset.
     */
    @Override
    public ImplResult insertDrinkImpl(UnitSystem unitSystem, Context context, WaterIntake drink) {
        ImplResult result = null;

         Long amountNanoLiters = WaterIntake.getAmountWithFactorOrNull(drink, unitSystem);

        if (amountNanoLiters == null) {
            return null;
        }

        requestProfile(context);
        float amountMl = (float) (amountNanoLiters.longValue() / 1E06);
        String amountString = String.format(Locale.US, "%.1f", amountMl);

        long drinkMillis = drink.getIntakeDateTime();
        // An intake time equal to the unknown-time marker is replaced by the current time.
        drinkMillis = drinkMillis == -5364666000000L ? System.currentTimeMillis() : drinkMillis;

        int utcOffset = AppSettings.getInstance(context).preferences.getInt(RefPaths.concat(getInfo().getUniqueId(), "_offset_from_utc_millis"), 0);

        org.joda.time.format.DateTimeFormatter fmt = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd");
        DateTime utcDate = new DateTime(drinkMillis, DateTimeZone.UTC);

        final DateTime finalDate;

        // Only a date, not a time of day, is sent with the log, so the offset matters only when it
        // moves the instant across midnight.
        if (utcOffset != 0) {
            finalDate = utcDate.withMillis(utcDate.getChronology().millis().add(utcDate.getMillis(), utcOffset));
        } else {
            finalDate = utcDate;
        }

        String intakeDate = fmt.print(finalDate);

        Response<FitbitWaterLogWrapper> response = null;

        FitbitApi api = FitbitClient.getApi(AppSettings.getInstance(context).getAccessToken(getInfo().getUniqueId()));

        try {
            response = api.logWater(AppSettings.getInstance(context).getUserId(getInfo().getUniqueId()), amountString, intakeDate, "ml").execute();
        } catch (Exception ignored) {
        }

        if (response != null && response.isSuccessful()) {
            FitbitWaterLogWrapper responseWrapper = response.body();
            String newDrinkPartnerID = null;
            if (responseWrapper != null && responseWrapper.getWaterLog() != null) {
                newDrinkPartnerID = responseWrapper.getWaterLog().getLogId();
                newDrinkPartnerID = TextSanitizer.sanitize(newDrinkPartnerID);
            }
            result = new ImplResult(newDrinkPartnerID);
        } else {
            result = new ImplResult();
        }
        return result;
    }

    /**
     * A blocking profile fetch whose only effect is storing offsetFromUTCMillis. Request errors
     * are logged and ignored, and a missing or empty offset keeps the value stored before.
     */
    private void requestProfile(Context context) {
        Response<FitbitUserWrapper> response = null;
        FitbitUser responseUser = null;
        FitbitApi api = FitbitClient.getApi(AppSettings.getInstance(context).getAccessToken(getInfo().getUniqueId()));
        try {
            response = api.getProfile(AppSettings.getInstance(context).getUserId(getInfo().getUniqueId())).execute();
        } catch (Exception e) {
            Log.e("PartnerSync22", "error requesting profile", e);
        }
        if (response != null && response.isSuccessful()) {
            FitbitUserWrapper responseWrapper = response.body();
            responseUser = responseWrapper != null ? responseWrapper.getUser() : null;
            if (responseUser != null) {
                String offsetFromUTCMillisStr = null;
                offsetFromUTCMillisStr = responseUser.getOffsetFromUTCMillis();
                if (!TextUtils.isEmpty(offsetFromUTCMillisStr)) {
                    int offset = Integer.parseInt(offsetFromUTCMillisStr);
                    AppSettings.getInstance(context).preferences.edit().putInt(getInfo().getUniqueId() + "_offset_from_utc_millis", offset).apply();
                }
            }
        }
    }


    /**
     * A missing expiry, which reads back as the marker default, counts as expired. Otherwise the
     * token counts as expired three minutes early. For example, with expiry T and now at T−2 min,
     * now+3 min ≥ T gives expired.
     */
    private boolean isAccessTokenExpired(Context context) {
        long expiryTimeStamp = AppSettings.getInstance(context).preferences.getLong(RefPaths.concat(getInfo().getUniqueId(), "_oauth_access_token_expire_time"), -5364666000000L);
        if (expiryTimeStamp == -5364666000000L) {
            return true;
        } else {
            long nowPlus3MinTimeStamp = System.currentTimeMillis() + (3 * 60 * 1000L);
            boolean hasExpired = nowPlus3MinTimeStamp >= expiryTimeStamp;
            return hasExpired;
        }
    }
}
