/*
 * Links the app's drink and weight records to a Fitbit account through the Fitbit web API.
 * startRequestPermissionUiFlow opens an implicit-grant OAuth login in a browser. The redirect
 * comes back through onNewIntent, which checks the saved state value and stores the access token,
 * user id, expiry and granted scopes in AppPrefs under the connection's unique id.
 * arePermissionsGranted reads those same preferences, so it returns true for requested types only
 * after a successful callback. The insert, update, delete and read methods each build an API
 * client from the stored token and user id, then turn the HTTP response into a ConnectionResult, a
 * DrinkEntry list or a callback.
 */
package com.valrato.water.alarm.connections.fitbit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.connections.fitbit.retrofit.FitbitApi;
import com.valrato.water.alarm.connections.fitbit.retrofit.FitbitClient;
import com.valrato.water.alarm.connections.fitbit.retrofit.models.FitbitUser;
import com.valrato.water.alarm.connections.fitbit.retrofit.models.FitbitUserWrapper;
import com.valrato.water.alarm.connections.fitbit.retrofit.models.FitbitWaterLog;
import com.valrato.water.alarm.connections.fitbit.retrofit.models.FitbitWaterLogWrapper;
import com.valrato.water.alarm.connections.fitbit.retrofit.models.FitbitWaterLogs;
import com.valrato.water.alarm.connections.fitbit.retrofit.models.FitbitWeightLogWrapper;

import crashlog.CrashLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import connection.BaseConnection;
import connection.ConnectionInfo;
import connection.ConnectionResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import prefs.AppPrefs;

import retrofit2.Call;
import retrofit2.Response;

import records.DrinkEntry;
import records.DrinkRecord;
import records.WeightRecord;

import customtabs.CustomTabsBuilder;
import customtabs.CustomTabsIntentHolder;
import tabhelper.CustomTabsHelper;
import launcher.IntentLauncher;
import opener.UriOpener;
import dateformat.DateFormatter;
import requests.DayRequest;
import util.TextSanitizer;
import callbacks.ResponseCallback;

public class FitbitConnection extends BaseConnection {

    public FitbitConnection(ConnectionInfo info, Context context) {
        super(info, context);
    }

    @Override
    public boolean arePermissionsGranted(Context context, int[] transactionTypes) {

        // An empty or missing list asks for nothing, so it counts as granted even when no token
        // has ever been stored.
        if (transactionTypes == null || transactionTypes.length <= 0) {
            return true;
        }

        // Any one of these checks failing means the browser login must run again: an expired
        // token, a missing token, a missing user id, or a missing scope string.
        if (isAccessTokenExpired(context)) {
            return false;
        }

        if (TextUtils.isEmpty(AppPrefs.getInstance(context).getAccessToken(getInfo().getUniqueId()))) {
            return false;
        }

        if (TextUtils.isEmpty(AppPrefs.getInstance(context).getUserId(getInfo().getUniqueId()))) {
            return false;
        }

        AppPrefs appPrefs = AppPrefs.getInstance(context);
        // The scope string is stored exactly as it came back in the redirect, and the checks below
        // match substrings, so "profile weight nutrition" satisfies both groups.
        String scopes = appPrefs.preferences.getString(String.format("%s_oauth_granted_scopes", getInfo().getUniqueId()), null);
        if (TextUtils.isEmpty(scopes)) {
            return false;
        }

        // Weight needs both the weight and the profile scope; the weight-sending path also calls
        // the profile endpoint through requestProfile.
        boolean hasWeightScopes = scopes.contains("weight") && scopes.contains("profile");
        boolean hasNutritionScopes = scopes.contains("nutrition");

        // Every requested type must be covered. Types 10 and 11 need the nutrition scope and 20
        // and 21 need the weight scopes. Any other type makes the whole check return false, even
        // if all the rest are granted.
        for (int transactionType : transactionTypes) {

            if (transactionType == 10 || transactionType == 11) {
                if (hasNutritionScopes) {
                    continue;
                }
                return false;

            } else if (transactionType == 20 || transactionType == 21) {
                if (hasWeightScopes) {
                    continue;
                }
                return false;

            } else {
                return false;
            }

        }

        return true;

    }

    /**
     * Reads the absolute expiry time written by the OAuth callback, which is the callback time
     * plus expires_in converted to milliseconds.
     */
    private boolean isAccessTokenExpired(Context context) {

        AppPrefs appPrefs = AppPrefs.getInstance(context);
        String uniqueId = getInfo().getUniqueId();
        SharedPreferences preferences = appPrefs.preferences;
        long expireTime = preferences.getLong(String.format("%s_oauth_access_token_expire_time", uniqueId), -5364666000000L);
        // The default value marks a missing entry, which is treated as expired. Example: with a
        // stored expiry T and the current time T minus 120000, the sum T plus 60000 is at least T,
        // so the token is already reported expired.
        if (expireTime == -5364666000000L) {
            return true;
        }

        // the token counts as expired three minutes before its stored expire time
        return System.currentTimeMillis() + 180000L >= expireTime;
    }

    /**
     * Fetches the profile synchronously and saves its UTC offset, then wraps the profile weight in
     * grams in a DrinkEntry. A thrown network error is logged and gives null, as does an
     * unsuccessful response. The callers in this file ignore the returned entry and rely only on
     * the stored offset.
     */
    private DrinkEntry requestProfile(Context context) {

        FitbitApi fitbitApi = FitbitClient.getApi(AppPrefs.getInstance(context).getAccessToken(getInfo().getUniqueId()));

        Response<FitbitUserWrapper> response = null;
        try {

            response = fitbitApi.getProfile(AppPrefs.getInstance(context).getUserId(getInfo().getUniqueId())).execute();

        } catch (Exception e) {
            Log.e("PartnerSync22", "error requesting profile", e);
        }

        if (response != null && response.isSuccessful()) {

            FitbitUserWrapper userWrapper = response.body();


            FitbitUser fitbitUser = null;
            if (userWrapper != null) {
                fitbitUser = userWrapper.getUser();
            }
            if (fitbitUser != null) {

                // The offset arrives as a string of milliseconds and is stored as an int.
                // insertDrinkImpl, sendWeightImpl and the day requests read it back from AppPrefs
                // for their date calculations.
                String utcOffset = fitbitUser.getOffsetFromUTCMillis();
                if (!TextUtils.isEmpty(utcOffset)) {
                    int utcOffsetMillis = Integer.parseInt(utcOffset);
                    AppPrefs.getInstance(context).setUtcOffset(getInfo().getUniqueId(), utcOffsetMillis);
                }
            }

            DrinkEntry drinkEntry = new DrinkEntry();

            if (fitbitUser != null &&
                    fitbitUser.getWeight() != null) {

                Double weightKg = null;
                try {
                    weightKg = Double.valueOf(fitbitUser.getWeight());
                } catch (NumberFormatException e) {
                    Log.e("PartnerSync22", "error parsing fitbit-weight", e);
                }

                if (weightKg != null) {

                    // Kilograms become grams: 72.5 kg gives 72500.0, stored as 72500. Zero, a
                    // negative weight or an unparsable weight leaves the entry's value unset.
                    if (weightKg > 0) {

                        Double weightGrams = weightKg * 1000.0;

                        drinkEntry.setValue(weightGrams.longValue());

                        String weighFormatted = String.valueOf(weightGrams.longValue());
                    }
                }

            }

            return drinkEntry;

        }

        return null;
    }

    /**
     * Deletes one water log by its partner id. Only HTTP 204 counts as success, so any other
     * status, even a 200, returns the failure result. The exception in that result is null when
     * the call completed with another code.
     */
    @Override
    public ConnectionResult deleteDrinkImpl(int transactionType, Context context, String partnerIdentifier) {


        FitbitApi fitbitApi = FitbitClient.getApi(AppPrefs.getInstance(context).getAccessToken(getInfo().getUniqueId()));
        Response<?> response = null;
        Exception exception = null;
        try {

            response = fitbitApi.deleteWaterLog(AppPrefs.getInstance(context).getUserId(getInfo().getUniqueId()),
                    partnerIdentifier).execute();

        } catch (Exception e) {

            exception = e;

        }

        // response.raw() exposes the underlying HTTP status even when Retrofit has no body to
        // convert.
        boolean success = response != null && response.raw().code() == 204;
        if (success) {

            return new ConnectionResult(null);

        } else {

            return new ConnectionResult(1, false, exception);

        }


    }

    @Override
    public ConnectionResult deleteWeightImpl(Context context, String id) {

        // Without an id there is nothing to delete, and null is returned instead of a failure
        // result.
        if(TextUtils.isEmpty(id)){
            return null;
        }

        FitbitApi fitbitApi = FitbitClient.getApi(AppPrefs.getInstance(context).getAccessToken(getInfo().getUniqueId()));
        Response<?> response = null;
        Exception exception = null;
        try {

            response = fitbitApi.deleteWeight(AppPrefs.getInstance(context).getUserId(getInfo().getUniqueId()),
                    id).execute();
        } catch (Exception e) {
            exception = e;
        }

        boolean success = false;
        if(response != null && response.raw().code() == 204){
            success = true;
        }
        if (success) {

            return new ConnectionResult(null);

        } else {

            return new ConnectionResult(1, false, exception);

        }


    }

    /**
     * Needs no setup, so it reports success to the listener at once on the calling thread.
     */
    @Override
    public void initialize(InitListener initListener) {

        initListener.onInitFinished(this, true);
    }

    @Override
    public void initializeWithUIResolution(final InitListener initListener,
                                           final NoResolutionClickListener noResolutionClickListener,
                                           final boolean checkPermission) {

        initialize(new InitListener() {

            @Override
            public void onInitFinished(BaseConnection connection, boolean success) {
                // When the activity is gone or finishing, nothing happens: neither the listener
                // nor a dialog is called.
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (success) {

                        if (checkPermission) {
                            // Only types that are both supported and enabled in settings are
                            // checked. An account lacking the weight scope therefore still passes
                            // when weight syncing is switched off.
                            boolean arePermissionGranted = arePermissionsGranted(activity, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(activity));
                            if (arePermissionGranted) {
                                initListener.onInitFinished(FitbitConnection.this, true);
                            } else {
                                // Missing or expired grants show the permission-expired dialog,
                                // and the listener is not called on this path.
                                showPermissionExpiredDialog(noResolutionClickListener);
                            }
                        } else {
                            initListener.onInitFinished(FitbitConnection.this, true);
                        }

                    } else {
                        // An initialization failure shows the no-resolution dialog instead of
                        // calling the listener.
                        showNoResolutionDialog(noResolutionClickListener);
                    }
                }

            }
        });

    }

    @Override
    public ConnectionResult insertDrinkImpl(int transactionType, Context context, DrinkRecord record) {

        // A null amount from getAmountWithFactorOrNull means nothing is logged for this
        // transaction type. This is reported as null rather than as a failure result.
        Long amount = DrinkRecord.getAmountWithFactorOrNull(record, transactionType);
        if (amount == null) {
            return null;
        }

        /**request our utc-offset here too*/
        requestProfile(context);


        // Dividing by one million gives the figure sent with unit "ml", using a dot whatever the
        // device locale: 250000000 becomes "250.0". The day reads multiply by the same million to
        // reverse this.
        String amountMl = String.format(Locale.US, "%.1f", (float) (amount / 1E06));

        long intakeTime = record.getIntakeDateTime();

        // This value means no intake time was recorded, so the log falls on the current moment.
        if (intakeTime == -5364666000000L) {
            intakeTime = System.currentTimeMillis();
        }

        int utcOffset = AppPrefs.getInstance(context).getUtcOffset(getInfo().getUniqueId());
        // The intake instant is read as UTC, passed to L with the stored profile offset, and
        // formatted as yyyy-MM-dd for the date parameter.
        String date = DateFormatter.of("yyyy-MM-dd").format((new DateTime(intakeTime, DateTimeZone.UTC)).L(utcOffset));


        FitbitApi fitbitApi = FitbitClient.getApi(AppPrefs.getInstance(context).getAccessToken(getInfo().getUniqueId()));
        Response<FitbitWaterLogWrapper> response = null;
        Exception exception = null;
        try {

            response = fitbitApi.logWater(AppPrefs.getInstance(context).getUserId(getInfo().getUniqueId()), amountMl, date, "ml").execute();

        } catch (Exception e) {
            exception = e;
        }

        // On success the id Fitbit assigned to the new log is sanitized and becomes the result id.
        // A success with no body or no water log yields a result with a null id.
        boolean success = response != null && response.isSuccessful();
        if (success) {

            FitbitWaterLogWrapper body = response.body();

            String id = null;
            if (body != null && body.getWaterLog() != null) {
                id = TextSanitizer.sanitize(body.getWaterLog().getLogId());
            }

            return new ConnectionResult(id);

        } else {

            return new ConnectionResult(1, false, exception);

        }


    }

    @Override
    public ConnectionResult sendWeightImpl(Context context, WeightRecord record) {


        // The record weight is in grams, and a day is required; if either is missing, null is
        // returned with no request made.
        Integer weightGrams = record.getWeight();
        if (weightGrams == null || record.getDay() == null) {
            return null;
        }

        /**request our utc-offset here too*/
        requestProfile(context);


        // Grams become kilograms with two decimals and a dot: 72500 becomes "72.50".
        String weightKg = String.format(Locale.US, "%.2f", (float) record.getWeight() / 1000);

        long intakeDayStart = record.getDay();

        if (intakeDayStart == -5364666000000L) {
            intakeDayStart = System.currentTimeMillis();
        }

        int utcOffset = AppPrefs.getInstance(context).getUtcOffset(getInfo().getUniqueId());
        String date = DateFormatter.of("yyyy-MM-dd").format((new DateTime(intakeDayStart, DateTimeZone.UTC)).L(utcOffset));

        String time = null;
        // The time of day is optional. When present, it is applied to the day through V and
        // formatted as HH:mm:ss; otherwise logWeight receives null for the time.
        if(record.getMillisOfDay()!=null){
            time = DateFormatter.of("HH:mm:ss").format(new DateTime(intakeDayStart).V(record.getMillisOfDay()));
        }

        FitbitApi fitbitApi = FitbitClient.getApi(AppPrefs.getInstance(context).getAccessToken(getInfo().getUniqueId()));
        Response<FitbitWeightLogWrapper> response = null;
        Exception exception = null;
        try {

            response = fitbitApi.logWeight(AppPrefs.getInstance(context).getUserId(getInfo().getUniqueId()), weightKg, date, time).execute();

        } catch (Exception e) {
            exception = e;
        }

        boolean success = response != null && response.isSuccessful();
        if (success) {

            FitbitWeightLogWrapper body = response.body();

            String id = null;
            if (body != null && body.getFitbitWeightLog() != null) {
                id = TextSanitizer.sanitize(body.getFitbitWeightLog().getLogId());
            }

            return new ConnectionResult(id);

        } else {

            return new ConnectionResult(1, false, exception);

        }


    }

    @Override
    public void needsResolution(Context context, ResolutionListener resolutionListener) {

        // Resolution is needed exactly when the enabled types are not all granted, and the answer
        // is delivered synchronously to the listener.
        boolean needsPermissionRequested = !arePermissionsGranted(context, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context));

        resolutionListener.onResult(this, needsPermissionRequested);
    }

    @Override
    public void startRequestPermissionUiFlow(Activity activity, int[] transactionTypes, NoResolutionClickListener noResolutionClickListener) {

        // Builds a custom-tabs VIEW intent from raw extras: a null session binder under the
        // session key, instant apps enabled, the toolbar colour and share state 0.
        Intent customTabsIntent = new Intent("android.intent.action.VIEW");
        CustomTabsBuilder customTabsBuilder = new CustomTabsBuilder();
        customTabsBuilder.toolbarColor = 0xff00ffff;
        if (!customTabsIntent.hasExtra("android.support.customtabs.extra.SESSION")) {
            Bundle sessionBundle = new Bundle();
            sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null);
            customTabsIntent.putExtras(sessionBundle);
        }
        boolean hasSpecializedHandlers = true;
        customTabsIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        Integer toolbarColor = customTabsBuilder.toolbarColor;
        Bundle colorBundle = new Bundle();
        if (toolbarColor != null) {
            colorBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
        }
        customTabsIntent.putExtras(colorBundle);
        customTabsIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
        CustomTabsIntentHolder customTabsIntentHolder = new CustomTabsIntentHolder(customTabsIntent, null);
        // With no history, a new task and exclusion from recents, the login page does not stay in
        // the back stack or the recents list after the redirect.
        customTabsIntentHolder.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // A fresh random state is saved before the browser opens. The callback accepts a redirect
        // only if it carries this exact value, then removes it, so each login attempt's state
        // matches once.
        String state = UUID.randomUUID().toString();
        AppPrefs.getInstance(activity).preferences.edit().putString(String.format("%s_oauth_state", getInfo().getUniqueId()), state).apply();
        // response_type=token requests an implicit grant, so the token comes back in the redirect
        // URL itself and no code exchange takes place. The requested scopes are the ones
        // arePermissionsGranted tests. The redirect host contains the "logincallback" text that
        // handleNewIntentForPermissionRequestFlow looks for.
        String url = "https://www.fitbit.com/oauth2/authorize?response_type=token&client_id=" + activity.getString(R.string.fitbit_oauth_id) + "&scope=profile weight nutrition&expires_in=31536000&redirect_uri=" + activity.getString(R.string.fitbit_scheme) + "://fitbit.logincallback&prompt=consent&state=" + state;
        Uri uri = Uri.parse(url);

        // used when no browser supporting custom tabs is found: tries chrome first, then any browser
        UriOpener fallbackOpener = new UriOpener() {
            @Override
            public void openUri(Activity activity, Uri uri) {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setPackage("com.android.chrome");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Clearing the package lets the system pick any handler. A second
                    // ActivityNotFoundException is not caught and reaches the caller.
                    intent.setPackage(null);
                    activity.startActivity(intent);
                }
            }
        };

        // The chosen package is kept in the static CustomTabsHelper field, so the package scan
        // below runs only while that field is null. A scan that finds nothing leaves it null, and
        // the scan repeats next time.
        String packageName = CustomTabsHelper.packageNameToUse;
        if (packageName == null) {

            // find the browser packages that offer a custom tabs service
            PackageManager packageManager = activity.getPackageManager();
            // A plain web VIEW intent finds the default browser and lists every activity that can
            // open web links.
            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));
            ResolveInfo defaultHandler = packageManager.resolveActivity(browserIntent, 0);
            String defaultPackage;
            if (defaultHandler != null) {
                defaultPackage = defaultHandler.activityInfo.packageName;
            } else {
                defaultPackage = null;
            }
            List<ResolveInfo> browsers = packageManager.queryIntentActivities(browserIntent, 0);
            ArrayList<String> customTabsPackages = new ArrayList<>();
            for (ResolveInfo browser : browsers) {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(browser.activityInfo.packageName);
                // A browser is kept only if it also resolves a service for the custom-tabs action.
                if (packageManager.resolveService(serviceIntent, 0) != null) {
                    customTabsPackages.add(browser.activityInfo.packageName);
                }
            }

            // No candidates leave the field null, so the fallback opener runs. A single candidate
            // is used directly. With several, the default browser may win (see below); otherwise
            // the first match in the fixed list is chosen.
            choosePackage:
            {
                if (customTabsPackages.isEmpty()) {
                    CustomTabsHelper.packageNameToUse = null;
                } else if (customTabsPackages.size() == 1) {
                    CustomTabsHelper.packageNameToUse = customTabsPackages.get(0);
                } else {
                    if (!TextUtils.isEmpty(defaultPackage)) {
                        // hasSpecializedHandlers stays true only if some web-link handler has a
                        // filter with both data authorities and data paths and has activity info.
                        // If none does, or the query throws, control falls through and sets it to
                        // false.
                        checkHandlers:
                        {
                            try {
                                List<ResolveInfo> handlers = activity.getPackageManager()
                                        .queryIntentActivities(browserIntent, PackageManager.GET_RESOLVED_FILTER);
                                if (handlers != null && handlers.size() != 0) {
                                    for (ResolveInfo handler : handlers) {
                                        IntentFilter filter = handler.filter;
                                        if (filter == null || filter.countDataAuthorities() == 0
                                                || filter.countDataPaths() == 0 || handler.activityInfo == null) {
                                            continue;
                                        }
                                        break checkHandlers;
                                    }
                                }
                            } catch (RuntimeException e) {
                                Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers");
                            }
                            hasSpecializedHandlers = false;
                        }
                        // Without such handlers, the default browser is used when it supports
                        // custom tabs, and the fixed list below is skipped.
                        if (!hasSpecializedHandlers && customTabsPackages.contains(defaultPackage)) {
                            CustomTabsHelper.packageNameToUse = defaultPackage;
                            break choosePackage;
                        }
                    }
                    // This is the order of preference among several custom-tabs browsers. If none
                    // of these four is present, the field stays null and the fallback opener runs.
                    if (customTabsPackages.contains("com.android.chrome")) {
                        CustomTabsHelper.packageNameToUse = "com.android.chrome";
                    } else if (customTabsPackages.contains("com.chrome.beta")) {
                        CustomTabsHelper.packageNameToUse = "com.chrome.beta";
                    } else if (customTabsPackages.contains("com.chrome.dev")) {
                        CustomTabsHelper.packageNameToUse = "com.chrome.dev";
                    } else if (customTabsPackages.contains("com.google.android.apps.chrome")) {
                        CustomTabsHelper.packageNameToUse = "com.google.android.apps.chrome";
                    }
                }
            }
            packageName = CustomTabsHelper.packageNameToUse;
        }

        if (packageName == null) {
            fallbackOpener.openUri(activity, uri);
        } else {
            // Pinning the package opens the URL in the chosen custom-tabs browser. The outcome
            // arrives later as a redirect intent passed to onNewIntent.
            customTabsIntentHolder.intent.setPackage(packageName);
            customTabsIntentHolder.intent.setData(uri);
            Intent launchIntent = customTabsIntentHolder.intent;
            IntentLauncher.ActivityStarter.startActivity(activity, launchIntent, null);
        }

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // The returned flag saying whether the intent was the login callback is not used here.
        handleNewIntentForPermissionRequestFlow(activity, intent);

    }

    /**
     * Returns true for any intent whose data contains "logincallback", whatever the outcome, and
     * false for any other intent. Every handled path ends in exactly one
     * onPermissionRequestFinished call.
     */
    private boolean handleNewIntentForPermissionRequestFlow(Activity activity, Intent intent) {

        if (intent != null && !TextUtils.isEmpty(intent.getDataString()) &&
                intent.getDataString().contains("logincallback")) {

            String url = intent.getDataString();

            HashMap<String, String> hashMap = new HashMap<>();
            if (!TextUtils.isEmpty(url)) {
                String[] fields = url.split("[#,&,?]");

                for (int i = 0; i < fields.length; i++) {
                    try {
                        if (fields[i].split("=", 2).length == 2) {
                            hashMap.put(fields[i].split("=", 2)[0], fields[i].split("=", 2)[1]);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            String error = TextSanitizer.sanitize(hashMap.get("error"));
            if (!TextUtils.isEmpty(error)) {

                // A denial clears the stored token, user id and scopes, sets the expiry just in
                // the past, and switches off every partner transaction type in settings. Any other
                // error reports failure and leaves stored data untouched.
                if (error.equals("access_denied")) {

                    AppPrefs.getInstance(activity).setAccessToken(getInfo().getUniqueId(), null);
                    AppPrefs.getInstance(activity).setUserId(getInfo().getUniqueId(), null);
                    AppPrefs.getInstance(activity).setExpireTime(getInfo().getUniqueId(), System.currentTimeMillis() - 1);
                    AppPrefs.getInstance(activity).setGrantedScopes(getInfo().getUniqueId(), null);

                    int[] transactionTypes = BaseConnection.getAllPartnerTransactionTypes();
                    for (int type : transactionTypes) {
                        getInfo().setTransactionTypeEnabledInSettings(activity, type, false);
                    }

                    onPermissionRequestFinished(false);
                } else {
                    onPermissionRequestFinished(false);
                }
                return true;
            }

            String stateKey = String.format("%s_oauth_state", getInfo().getUniqueId());
            String expectedState = AppPrefs.getInstance(activity).preferences.getString(stateKey, null);
            // A missing stored state or a mismatch rejects the redirect without changing
            // credentials. In that case the stored state is kept; it is removed only on a match.
            if (TextUtils.isEmpty(expectedState) || !expectedState.equals(hashMap.get("state"))) {
                onPermissionRequestFinished(false);
                return true;
            }
            AppPrefs.getInstance(activity).preferences.edit().remove(stateKey).apply();

            String accessToken = TextSanitizer.sanitize(hashMap.get("access_token"));
            if (TextUtils.isEmpty(accessToken)) {
                onPermissionRequestFinished(false);
                return true;
            }

            String userId = TextSanitizer.sanitize(hashMap.get("user_id"));
            if (TextUtils.isEmpty(userId)) {
                onPermissionRequestFinished(false);
                return true;
            }

            // expires_in is in seconds: 3600 becomes 3600000 ms. A missing or non-numeric value
            // keeps the marker value, and the flow fails.
            long expireInMilliSeconds = -5364666000000L;

            try {
                expireInMilliSeconds = Long.parseLong(hashMap.get("expires_in"));
                expireInMilliSeconds = expireInMilliSeconds * 1000;
            } catch (Exception e) {
            }

            if (expireInMilliSeconds == -5364666000000L) {
                onPermissionRequestFinished(false);
                return true;
            }

            String scope = hashMap.get("scope");
            boolean hasWeightScopes = scope != null && scope.contains("weight") && scope.contains("profile");
            boolean hasNutritionScopes = scope != null && scope.contains("nutrition");
            // At least one scope group must be granted. A partial grant is still stored, and
            // arePermissionsGranted later rejects only the types it does not cover.
            if (!hasWeightScopes && !hasNutritionScopes) {
                onPermissionRequestFinished(false);
                return true;
            }

            AppPrefs.getInstance(activity).setAccessToken(getInfo().getUniqueId(), accessToken);
            AppPrefs.getInstance(activity).setUserId(getInfo().getUniqueId(), userId);
            // The expiry is stored as an absolute time, which is the value isAccessTokenExpired
            // reads.
            AppPrefs.getInstance(activity).setExpireTime(getInfo().getUniqueId(), System.currentTimeMillis() + expireInMilliSeconds);
            AppPrefs.getInstance(activity).setGrantedScopes(getInfo().getUniqueId(), scope);

            onPermissionRequestFinished(true);
            return true;

        }

        return false;
    }

    /**
     * Changes the amount of an existing water log, found by the partner entry id stored on the
     * record for this connection. A missing amount or id returns null without a request, and no
     * date is sent.
     */
    @Override
    public ConnectionResult updateDrinkImpl(int transactionType, Context context,
                                            DrinkRecord newRecord) {

        Long amount = DrinkRecord.getAmountWithFactorOrNull(newRecord, transactionType);
        if (amount == null) {
            return null;
        }

        String partnerIdentifier = newRecord.getPartnerEntryId(getInfo().getUniqueId());
        if (TextUtils.isEmpty(partnerIdentifier)) {
            return null;
        }

        // Uses the same conversion as insertDrinkImpl: 500000000 becomes "500.0".
        String amountMl = String.format(Locale.US, "%.1f", (float) (amount / 1E06));

        FitbitApi fitbitApi = FitbitClient.getApi(AppPrefs.getInstance(context).getAccessToken(getInfo().getUniqueId()));
        Response<FitbitWaterLogWrapper> response = null;
        Exception exception = null;
        try {

            response = fitbitApi.updateWaterLog(AppPrefs.getInstance(context).getUserId(getInfo().getUniqueId()),
                    partnerIdentifier, amountMl, "ml").execute();

        } catch (Exception e) {

            exception = e;

        }

        boolean success = response != null && response.isSuccessful();
        if (success) {

            FitbitWaterLogWrapper body = response.body();

            String id = null;
            if (body != null && body.getWaterLog() != null) {
                id = TextSanitizer.sanitize(body.getWaterLog().getLogId());
            }

            return new ConnectionResult(id);

        } else {

            return new ConnectionResult(1, false, exception);

        }


    }

    /**
     * Unlike requestProfile, errors from the call and from parsing propagate, and an unsuccessful
     * response throws an IOException. A successful profile without a positive weight gives an
     * entry whose value is null.
     */
    @Override
    public DrinkEntry requestActualWeightImpl(Context context) throws Exception {

        FitbitApi fitbitApi = FitbitClient.getApi(AppPrefs.getInstance(context).getAccessToken(getInfo().getUniqueId()));

        Response<FitbitUserWrapper> response = null;

        response = fitbitApi.getProfile(AppPrefs.getInstance(context).getUserId(getInfo().getUniqueId())).execute();

        boolean success = response != null && response.isSuccessful();
        if (success) {

            FitbitUserWrapper userWrapper = response.body();

            Long weight = null;

            FitbitUser fitbitUser = null;
            if (userWrapper != null) {
                fitbitUser = userWrapper.getUser();
            }
            if (fitbitUser != null) {

                String utcOffset = fitbitUser.getOffsetFromUTCMillis();
                if (!TextUtils.isEmpty(utcOffset)) {
                    int utcOffsetMillis = Integer.parseInt(utcOffset);
                    AppPrefs.getInstance(context).setUtcOffset(getInfo().getUniqueId(), utcOffsetMillis);
                }
            }

            DrinkEntry drinkEntry = new DrinkEntry();

            if (fitbitUser != null &&
                    fitbitUser.getWeight() != null) {

                Double weightKg = Double.valueOf(fitbitUser.getWeight());

                if (weightKg > 0) {
                    // The cast truncates toward zero: 70.25 kg gives 70250.
                    weight = (long) (weightKg * 1000.0);
                }

            }

            drinkEntry.setValue(weight);

            return drinkEntry;

        } else {
            throw new IOException("Unknown");
        }

    }

    /**
     * Date pattern for the date path parameter in both day requests.
     */
    private static final String DATE_FORMAT_FOR_FITBIT = "yyyy-MM-dd";

    @Override
    public List<DrinkEntry> requestDrinksOfDayImpl(Context context, DayRequest request) throws IOException {

        DateTime day;

        // For today, the current time goes through s and then V on the request date. The resulting
        // millis are read as UTC and passed to L with the stored profile offset. Other days use
        // request.date as given.
        if (request.isToday()) {


            long dayStart = request.date.V(new DateTime(System.currentTimeMillis()).s()).getMillis();
            int utcOffset = AppPrefs.getInstance(context).getUtcOffset(getInfo().getUniqueId());
            day = new DateTime(dayStart, DateTimeZone.UTC).L(utcOffset);

        } else {

            day = request.date;

        }

        String date = DateFormatter.of(DATE_FORMAT_FOR_FITBIT).format(day);

        FitbitApi fitbitApi = FitbitClient.getApi(AppPrefs.getInstance(context).getAccessToken(getInfo().getUniqueId()));
        Response<FitbitWaterLogs> response = fitbitApi.getWaterLogs(AppPrefs.getInstance(context).getUserId(getInfo().getUniqueId()), date).execute();

        boolean success = response != null && response.isSuccessful();
        if (success) {

            FitbitWaterLogs waterLogs = response.body();

            ArrayList<DrinkEntry> itemList = new ArrayList<>();

            if (waterLogs != null) {
                // Entries without an amount or a sanitized id are skipped. Amounts are multiplied
                // by one million and rounded, reversing the division in insertDrinkImpl: 250.0
                // becomes 250000000.
                for (FitbitWaterLog waterLog : waterLogs.getWater()) {

                    Float waterAmount = waterLog.getAmount();
                    String logId = TextSanitizer.sanitize(waterLog.getLogId());

                    if (waterAmount == null || TextUtils.isEmpty(logId)) {
                        continue;
                    }

                    DrinkEntry item = new DrinkEntry();
                    item.setId(logId);
                    item.setValue((long) Math.round(waterAmount * 1E06F));
                    itemList.add(item);
                }
            }
            // A successful response without a body gives an empty list, not an error.
            return itemList;

        } else {
            throw new IOException("Unknown");
        }

    }

    /**
     * Asynchronous twin of the method above, with the same date choice and entry mapping. Results
     * and failures go to callbackHandler together with drinkCallback instead of being returned or
     * thrown. The call is enqueued, and the method returns at once.
     */
    @Override
    public void requestDrinksOfDayImpl(Context context, DayRequest request, final DrinkCallback drinkCallback, final DrinksCallbackHandler callbackHandler) {

        DateTime day;

        if (request.isToday()) {


            long dayStart = request.date.V(new DateTime(System.currentTimeMillis()).s()).getMillis();
            int utcOffset = AppPrefs.getInstance(context).getUtcOffset(getInfo().getUniqueId());
            day = new DateTime(dayStart, DateTimeZone.UTC).L(utcOffset);

        } else {

            day = request.date;

        }

        String date = DateFormatter.of(DATE_FORMAT_FOR_FITBIT).format(day);


        try {
            FitbitApi fitbitApi = FitbitClient.getApi(AppPrefs.getInstance(context).getAccessToken(getInfo().getUniqueId()));
            Call<FitbitWaterLogs> call = fitbitApi.getWaterLogs(AppPrefs.getInstance(context).getUserId(getInfo().getUniqueId()), date);


            call.enqueue(new ResponseCallback<FitbitWaterLogs>() {

                @Override
                public void onResponse(final Call<FitbitWaterLogs> call, Response<FitbitWaterLogs> response) {

                    // A non-2xx status is reported as a failure, matching the synchronous
                    // version's IOException.
                    if (!response.isSuccessful()) {
                        callbackHandler.onFailure(new IOException("Unknown"), drinkCallback);
                        return;
                    }

                    FitbitWaterLogs waterLogs = response.body();

                    ArrayList<DrinkEntry> itemList = new ArrayList<>();

                    if (waterLogs != null) {
                        for (FitbitWaterLog waterLog : waterLogs.getWater()) {

                            Float waterAmount = waterLog.getAmount();
                            String logId = TextSanitizer.sanitize(waterLog.getLogId());

                            if (waterAmount == null || TextUtils.isEmpty(logId)) {
                                continue;
                            }

                            DrinkEntry item = new DrinkEntry();
                            item.setId(logId);
                            item.setValue((long) Math.round(waterAmount * 1E06F));
                            itemList.add(item);
                        }
                    }

                    // The list may be empty when the body is missing or every entry lacked an
                    // amount or id.
                    callbackHandler.onSuccess(itemList, drinkCallback);
                }

                @Override
                public void onFailure(Call<FitbitWaterLogs> call, Throwable t) {

                    // Transport failures are wrapped in a new Exception so the handler always
                    // receives an Exception rather than a Throwable.
                    callbackHandler.onFailure(new Exception(t), drinkCallback);
                }
            });

        } catch (Exception e) {
            // Errors raised while building or enqueueing the call reach the handler and are also
            // sent to CrashLogger. Errors thrown inside the callbacks are not caught here.
            callbackHandler.onFailure(e, drinkCallback);
            CrashLogger.log(e);
        }

    }

}
