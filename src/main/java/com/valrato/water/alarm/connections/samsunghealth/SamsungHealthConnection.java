/*
 * Syncs the app's drink log with Samsung Health water-intake records through the Samsung Health
 * SDK. Setup has two stages: a one-time Shealth feature check that creates the tracker managers,
 * then one shared HealthDataStore connection. That connection's connecting and connected flags and
 * its queue of waiting listeners let several callers share a single connectService call. UI paths
 * show dialogs for a missing, outdated or unusable platform and then request permission keys
 * derived from transaction types; non-UI paths report only through booleans and listeners. Drink
 * reads, inserts, updates and deletes go through HealthDataResolver requests on mHealthDataStore,
 * which only connectToHealthDataStore creates.
 */
package com.valrato.water.alarm.connections.samsunghealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.analytics.Analytics;
import com.valrato.water.alarm.connections.ConnectionInfo;
import com.valrato.water.alarm.connections.ConnectionResult;
import com.valrato.water.alarm.connections.PartnerConnection;
import com.valrato.water.alarm.share.data.model.Drink;
import com.valrato.water.alarm.share.data.model.DrinkEntry;
import com.valrato.water.alarm.share.data.model.WeightEntry;
import com.valrato.water.alarm.share.util.ColorUtils;
import com.valrato.water.alarm.share.util.Logger;
import com.valrato.water.alarm.share.util.time.DrinkRequest;
import com.valrato.water.alarm.util.AppInfo;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDeviceManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.shealth.Shealth;
import com.samsung.android.sdk.shealth.tracker.TrackerManager;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SamsungHealthConnection extends PartnerConnection {

    /**
     * Keys are built once and handed out as the same instances by
     * getPermissionKeyFromTransactionType, so repeated transaction types collapse to one entry in
     * the HashSet built from them.
     */
    private static final HealthPermissionManager.PermissionKey READ_WATER_PERMISSION_KEY = new HealthPermissionManager.PermissionKey("com.samsung.health.water_intake", HealthPermissionManager.PermissionType.READ);
    private static final HealthPermissionManager.PermissionKey WRITE_WATER_PERMISSION_KEY = new HealthPermissionManager.PermissionKey("com.samsung.health.water_intake", HealthPermissionManager.PermissionType.WRITE);

    /**
     * Weight keys are returned only for transaction types 20 and 21.
     */
    private static final HealthPermissionManager.PermissionKey READ_WEIGHT_PERMISSION_KEY = new HealthPermissionManager.PermissionKey("com.samsung.health.weight", HealthPermissionManager.PermissionType.READ);
    private static final HealthPermissionManager.PermissionKey WRITE_WEIGHT_PERMISSION_KEY = new HealthPermissionManager.PermissionKey("com.samsung.health.weight", HealthPermissionManager.PermissionType.WRITE);

    /**
     * initializeAndThrow sets both managers together, and a null in either makes it rerun the
     * Shealth setup and feature check.
     */
    private TrackerManager mTrackerManager = null;
    private TrackerTileManager mTrackerTileManager = null;

    /**
     * Created lazily by the first connectToHealthDataStore call and never set back to null, so
     * later connects, including after destroy, reuse this same instance.
     */
    private HealthDataStore mHealthDataStore = null;
    /**
     * At most one of these two flags is true at a time: connecting is set when connectService is
     * started, and each store callback clears it while setting connected to true only on success.
     */
    private boolean mIsHealthDataStoreConnected = false;
    private boolean mIsHealthDataStoreConnecting = false;
    /**
     * Holds callers that arrived while a connection was in progress; it is drained and cleared on
     * connect or on failure, but onDisconnected leaves it untouched.
     */
    private List<HealthDataStore.ConnectionListener> mHealthDataStoreConnectionListener = new ArrayList<HealthDataStore.ConnectionListener>();

    public SamsungHealthConnection(ConnectionInfo info, Context context) {
        super(info, context);
    }

    @Override
    protected ConnectionResult sendWeightImpl(Context context, WeightEntry weightEntry) {
        return null;
    }

    @Override
    protected ConnectionResult deleteWeightImpl(Context context, String uuid) {
        return null;
    }

    @Override
    protected DrinkEntry requestActualWeightImpl(Context context) throws Exception {
        return null;
    }

    /**
     * Reports false at once when the Shealth setup fails; otherwise the result comes from the
     * store connection, and if the store is already connected the listener is called synchronously
     * inside this call.
     */
    @Override
    public void initialize(final ConnectionInitListener listener) {
        if (!initialize(getContext())) {
            listener.onInitFinished(this, false);
        } else {
            connectToHealthDataStore(getContext(), new HealthDataStore.ConnectionListener() {
                @Override
                public void onConnected() {
                    listener.onInitFinished(SamsungHealthConnection.this, true);
                }

                @Override
                public void onConnectionFailed(HealthConnectionErrorResult healthConnectionErrorResult) {
                    listener.onInitFinished(SamsungHealthConnection.this, false);
                }

                @Override
                public void onDisconnected() {
                    // do nothing.
                }
            });
        }
    }

    /**
     * Resolution is needed (true) when setup fails or when any permission for the enabled
     * transaction types is missing; if getContext() is null after a successful setup, the listener
     * is not called at all.
     */
    @Override
    public void needsResolution(final Context context, final ResolutionListener listener) {
        initialize(new ConnectionInitListener() {
            @Override
            public void onInitFinished(PartnerConnection partner, boolean success) {
                if (success) {
                    Context context = getContext();
                    if (context != null)
                        listener.onResolution(SamsungHealthConnection.this, !SamsungHealthConnection.this.arePermissionsGranted(context, SamsungHealthConnection.this.getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context)));
                } else {
                    listener.onResolution(SamsungHealthConnection.this, true);
                }
            }
        });
    }


    /**
     * With no usable activity nothing happens and initListener is never called; each failure ends
     * in an error dialog instead of an initListener call, so initListener hears only of success.
     */
    @Override
    protected void initializeWithUIResolution(final ConnectionInitListener initListener, final NoResolutionClickListener noResolutionClickListener, final boolean checkPermissions) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;

        // check if supported
        if (!getInfo().isSupported()) {
            showHealthConnectionErrorDialog(null, noResolutionClickListener);
            return;
        }

        Intent errorIntent = null;
        boolean status = false;
        try {
            status = initializeAndThrow(activity);
        } catch (NeedUpgradeException e) {
            errorIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sec.android.app.shealth"));
        } catch (Exception ignore) {
        }

        // initializeAndThrow either returns true or throws, so a false status here means an
        // exception was caught; errorIntent being set marks the upgrade case among them.
        if (!status) {
            if (errorIntent != null) {
                // Samsung Health needs an upgrade
                showHealthConnectionErrorDialog(new HealthConnectionErrorResult(HealthConnectionErrorResult.OLD_VERSION_PLATFORM, true), noResolutionClickListener);
            } else {
                // Any other exception is classified only by whether the Samsung Health package is
                // installed on the device.
                boolean healthAppInstalled = AppInfo.isAppInstalled(activity, "com.sec.android.app.shealth");
                if (!healthAppInstalled) {
                    // Samsung Health is not installed
                    showHealthConnectionErrorDialog(new HealthConnectionErrorResult(HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED, true), noResolutionClickListener);
                } else {
                    // unknown error
                    showHealthConnectionErrorDialog(null, noResolutionClickListener);
                }
            }

            return;
        }

        // The activity is fetched again because the connection result arrives later, when the
        // original activity may be finishing; in that case initListener is never called.
        connectToHealthDataStore(activity, new HealthDataStore.ConnectionListener() {
            @Override
            public void onConnected() {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing())
                    return;

                // startRequestPermissionUiFlow passes false here, since it is about to request the
                // permissions itself and a permission-expired dialog would get in the way.
                if (checkPermissions) {
                    if (!arePermissionsGranted(activity, getInfo().getSupportedAndInSettingsEnabledTransactionTypes(activity))) {
                        showPermissionExpiredDialog(noResolutionClickListener);
                        return;
                    }
                }

                initListener.onInitFinished(SamsungHealthConnection.this, true);
            }

            @Override
            public void onConnectionFailed(HealthConnectionErrorResult healthConnectionErrorResult) {
                showHealthConnectionErrorDialog(healthConnectionErrorResult, noResolutionClickListener);
            }

            @Override
            public void onDisconnected() {
                // do nothing.
            }
        });
    }

    /**
     * Only the service connection is dropped; the flags are reset by the store's own
     * onDisconnected callback rather than here.
     */
    @Override
    protected void destroy(Context context) {
        if (mHealthDataStore != null) {
            mHealthDataStore.disconnectService();
        }
    }

    /**
     * Each exit inside the init callback ends in onPermissionRequestFinished, but if
     * initializeWithUIResolution shows an error dialog or finds no activity, the callback is not
     * reached and only the dialog's listener reacts.
     */
    @Override
    protected void startRequestPermissionUiFlow(Activity activity, final int[] transactionTypes, final NoResolutionClickListener noResolutionClickListener) {

        // first we have to initialize the Health-Connection,
        // before we can request permissions
        initializeWithUIResolution(new ConnectionInitListener() {
            @Override
            public void onInitFinished(PartnerConnection partner, boolean success) {
                if (!success) {
                    onPermissionRequestFinished();
                    return;
                }

                // then we can request permissions
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    onPermissionRequestFinished();
                    return;
                }

                // The manager is built on the shared store, which the successful init above has
                // connected.
                HealthPermissionManager healthPermissionManager = new HealthPermissionManager(mHealthDataStore);
                try {
                    healthPermissionManager.requestPermissions(getPermissionKeySetFromTransactionTypes(transactionTypes), activity).setResultListener(new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
                        @Override
                        public void onResult(HealthPermissionManager.PermissionResult permissionResult) {

                            Context context = getContext();
                            if (context == null) {
                                onPermissionRequestFinished();
                                return;
                            }

                            Map<HealthPermissionManager.PermissionKey, Boolean> result = permissionResult.getResultMap();
                            // A single denied key disables every requested transaction type in
                            // settings. For example, requesting {10, 11} with only write denied
                            // turns off both 10 and 11.
                            if (result.values().contains(Boolean.FALSE)) {
                                for (int transactionType : transactionTypes) {
                                    getInfo().setTransactionTypeEnabledInSettings(context, transactionType, false);
                                }
                                onPermissionRequestFinished(context.getString(R.string.permission_denied));
                            } else {
                                onPermissionRequestFinished();
                            }
                        }
                    });
                } catch (Exception ex) {
                    Logger.error("PartnerSync22", "Permission setting fails.", ex);
                    onPermissionRequestFinished();
                }
            }
        }, noResolutionClickListener, false);
    }

    @Override
    protected void requestDrinksOfDayImpl(Context context, final DrinkRequest drinkRequest, final DrinksCallback callback, final DrinksResultHandler callbackImpl) {

        // Both overloads build the same request, fetching only datauuid and unit_amount within the
        // local-time window given by start_time and time_offset.
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType("com.samsung.health.water_intake")
                .setProperties(new String[]{"datauuid", "unit_amount"})
                .setLocalTimeRange("start_time", "time_offset", drinkRequest.getFrom().getTimeInMillis(), drinkRequest.getTo().getTimeInMillis()).build();

        HealthDataResolver resolver = new HealthDataResolver(mHealthDataStore, null);
        try {
            resolver.read(request).setResultListener(new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
                @Override
                public void onResult(HealthDataResolver.ReadResult readResult) {
                    List<DrinkEntry> entries = new ArrayList<DrinkEntry>();
                    try {
                        for (HealthData data : readResult) {
                            DrinkEntry entry = new DrinkEntry();
                            entry.setId(data.getString("datauuid"));
                            // unit_amount is scaled up by 1e6, the inverse of the insert path:
                            // 0.25f becomes 250000.
                            entry.setValue(Math.round(data.getFloat("unit_amount") * 1e6f));
                            entries.add(entry);
                        }
                    } finally {
                        // The result is closed even if reading a row throws; in that case
                        // handleDrinks is skipped and the exception escapes the listener rather
                        // than reaching handleError.
                        readResult.close();
                    }

                    callbackImpl.handleDrinks(entries, callback);
                }
            });
        } catch (Exception ex) {
            // Only exceptions thrown while issuing the read land here; failures inside the result
            // listener do not.
            callbackImpl.handleError(ex, callback);
        }
    }

    @Override
    protected List<DrinkEntry> requestDrinksOfDayImpl(Context context, final DrinkRequest drinkRequest) throws Exception {

        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType("com.samsung.health.water_intake")
                .setProperties(new String[]{"datauuid", "unit_amount"})
                .setLocalTimeRange("start_time", "time_offset", drinkRequest.getFrom().getTimeInMillis(), drinkRequest.getTo().getTimeInMillis()).build();

        HealthDataResolver resolver = new HealthDataResolver(mHealthDataStore, null);
        // await blocks the calling thread until the read completes, unlike the callback overload
        // above.
        HealthDataResolver.ReadResult readResult = resolver.read(request).await();

        List<DrinkEntry> entries = new ArrayList<DrinkEntry>();
        try {
            for (HealthData data : readResult) {
                DrinkEntry entry = new DrinkEntry();
                entry.setId(data.getString("datauuid"));
                entry.setValue(Math.round(data.getFloat("unit_amount") * 1e6f));
                entries.add(entry);
            }
        } finally {
            readResult.close();
        }

        return entries;
    }

    /**
     * The check runs synchronously and needs both the Shealth setup and a connected store before
     * it asks the permission manager.
     */
    @Override
    public boolean arePermissionsGranted(Context context, int[] transactionTypes) {
        // if there are no transaction types, no permissions are needed
        if (transactionTypes == null || transactionTypes.length <= 0) {
            return true;
        }

        // first we have to initialize the Health-Connection,
        // before we can get permissions status
        if (!initialize(context)) {
            return false;
        }
        // then we can get the permission status
        if (!connectToHealthDataStore(context)) {
            return false;
        }
        boolean result = false;
        try {
            HealthPermissionManager healthPermissionManager = new HealthPermissionManager(mHealthDataStore);
            Map<HealthPermissionManager.PermissionKey, Boolean> permissionStatusMap = healthPermissionManager.isPermissionAcquired(getPermissionKeySetFromTransactionTypes(transactionTypes));
            // result starts false, so an exception from the permission manager reports the
            // permissions as not granted.
            result = !permissionStatusMap.containsValue(Boolean.FALSE);
        } catch (Exception ex) {
            Logger.error("PartnerSync22", "samsung health permission: failed requesting permission", ex);
        }
        return result;
    }

    /**
     * A null amount for this transaction type returns null rather than a failure result, meaning
     * nothing was sent. The partner id on success is the uuid of the inserted HealthData, the same
     * datauuid that update and delete filter on.
     */
    @Override
    protected ConnectionResult insertDrinkImpl(int transactionType, Context context, Drink drink) {
        // get the correct drink amount
        Long amount = Drink.getAmountOrNull(drink, transactionType);
        if (amount == null) {
            return null;
        }

        HealthData healthData = new HealthData();
        // amount and unit_amount get the same value: the stored amount divided by 1e6, so
        // 250000000 becomes 250.0f.
        healthData.putFloat("amount", (float) ((double) amount / 1e6));
        healthData.putFloat("unit_amount", (float) ((double) amount / 1e6));
        // getIntakeTimeSafely is given the current time, which stands in when the drink has no
        // intake time.
        healthData.putLong("start_time", Drink.getIntakeTimeSafely(drink, System.currentTimeMillis()));
        // The offset is taken for the current moment, not for the intake time, so a drink logged
        // across a daylight-saving change gets today's offset.
        healthData.putLong("time_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        healthData.setSourceDevice(new HealthDeviceManager(mHealthDataStore).getLocalDevice().getUuid());
        if (!TextUtils.isEmpty(drink.getTitle())) {
            healthData.putString("comment", drink.getTitle());
        }

        HealthDataResolver.InsertRequest request = new HealthDataResolver.InsertRequest.Builder()
                .setDataType("com.samsung.health.water_intake")
                .build();
        request.addHealthData(healthData);

        HealthResultHolder.BaseResult result = null;
        Exception ex = null;
        try {
            HealthDataResolver resolver = new HealthDataResolver(mHealthDataStore, null);
            result = resolver.insert(request).await();
        } catch (Exception e) {
            ex = e;
        }

        // A null result means the insert threw, and ex carries that exception; any status other
        // than 1 is also treated as failure.
        if (result == null || result.getStatus() != 1) {
            return new ConnectionResult(1, false, ex);
        }

        String partnerId = healthData.getUuid();
        return new ConnectionResult(partnerId);
    }

    /**
     * Returns null when there is no amount or no stored partner id, so unsynced drinks are skipped
     * rather than reported as failed.
     */
    @Override
    protected ConnectionResult updateDrinkImpl(int transactionType, Context context, Drink drink) {
        // get the correct drink amount
        Long amount = Drink.getAmountOrNull(drink, transactionType);
        if (amount == null) {
            return null;
        }

        // get the ID
        String id = drink.getPartnerEntryId(getInfo().getUniqueId());
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        HealthData healthData = new HealthData();
        healthData.putFloat("amount", (float) ((double) amount / 1e6));
        healthData.putFloat("unit_amount", (float) ((double) amount / 1e6));
        healthData.putLong("start_time", Drink.getIntakeTimeSafely(drink, System.currentTimeMillis()));
        healthData.putLong("time_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        healthData.setSourceDevice(new HealthDeviceManager(mHealthDataStore).getLocalDevice().getUuid());
        if (!TextUtils.isEmpty(drink.getTitle())) {
            healthData.putString("comment", drink.getTitle());
        }

        // The record is matched by the datauuid that insertDrinkImpl returned as the partner id.
        HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq("datauuid", id);

        HealthDataResolver.UpdateRequest request = new HealthDataResolver.UpdateRequest.Builder()
                .setFilter(filter)
                .setHealthData(healthData)
                .setDataType("com.samsung.health.water_intake").build();

        HealthResultHolder.BaseResult result = null;
        Exception ex = null;
        try {
            HealthDataResolver resolver = new HealthDataResolver(mHealthDataStore, null);
            result = resolver.update(request).await();
        } catch (Exception e) {
            ex = e;
        }

        // A count below 1 means no record matched the id, for example one already removed in
        // Samsung Health, and that is treated as failure as well.
        if (result == null || result.getStatus() != 1 || result.getCount() < 1) {
            return new ConnectionResult(1, false, ex);
        }

        return new ConnectionResult(id);
    }

    /**
     * Success carries no id (ConnectionResult(null)); deleting an id that matches no record fails
     * through the count check, just as in update.
     */
    @Override
    protected ConnectionResult deleteDrinkImpl(int transactionType, Context context, String id) {
        // nothing to delete without an ID
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        HealthDataResolver.Filter filter = HealthDataResolver.Filter.eq("datauuid", id);

        HealthDataResolver.DeleteRequest request = new HealthDataResolver.DeleteRequest.Builder()
                .setDataType("com.samsung.health.water_intake")
                .setFilter(filter).build();

        HealthResultHolder.BaseResult result = null;
        Exception ex = null;
        try {
            HealthDataResolver resolver = new HealthDataResolver(mHealthDataStore, null);
            result = resolver.delete(request).await();
        } catch (Exception e) {
            Logger.error("PartnerSync22", "failed to delete samsung health drink", e);
            ex = e;
        }

        if (result == null || result.getStatus() != 1 || result.getCount() < 1) {
            return new ConnectionResult(1, false, ex);
        }

        return new ConnectionResult(null);
    }

    /**
     * Unknown transaction types are skipped and duplicates collapse, so an empty or all-unknown
     * array yields an empty set.
     */
    private Set<HealthPermissionManager.PermissionKey> getPermissionKeySetFromTransactionTypes(int[] transactionTypes) {
        Set<HealthPermissionManager.PermissionKey> permKeySet = new HashSet<HealthPermissionManager.PermissionKey>();
        for (int transactionType : transactionTypes) {
            HealthPermissionManager.PermissionKey key = getPermissionKeyFromTransactionType(transactionType);
            if (key != null) {
                permKeySet.add(key);
            }
        }
        return permKeySet;
    }

    private HealthPermissionManager.PermissionKey getPermissionKeyFromTransactionType(int transactionType) {
        // 10/11: read/write water, 20/21: read/write weight
        switch (transactionType) {
            case 10:
                return READ_WATER_PERMISSION_KEY;
            case 11:
                return WRITE_WATER_PERMISSION_KEY;
            case 20:
                return READ_WEIGHT_PERMISSION_KEY;
            case 21:
                return WRITE_WEIGHT_PERMISSION_KEY;
        }

        return null;
    }

    /**
     * The Shealth setup and feature check run only while a manager is null; once both exist, later
     * calls return true at once. Any exception from Shealth, or NeedUpgradeException when the
     * feature check fails, propagates to the caller.
     */
    private boolean initializeAndThrow(Context context) throws Exception {
        if (mTrackerManager == null || mTrackerTileManager == null) {
            Shealth shealth = new Shealth();
            shealth.initialize(context);
            if (!shealth.isFeatureEnabled(2, 4))
                throw new NeedUpgradeException();

            // create trackerManager und trackerTileManager
            mTrackerManager = new TrackerManager(context);
            mTrackerTileManager = new TrackerTileManager(context);
        }
        return true;
    }

    /**
     * Collapses every exception, including NeedUpgradeException, into false, for callers that do
     * not need to tell an upgrade apart from other failures.
     */
    private boolean initialize(Context context) {
        boolean result = false;
        try {
            result = initializeAndThrow(context);
        } catch (Exception ignore) {
        }
        return result;
    }


    /**
     * This is a non-waiting wrapper: it starts or joins a connection with no listener and reports
     * only the state right after the call.
     */
    private boolean connectToHealthDataStore(Context context) {
        connectToHealthDataStore(context, null);
        return mIsHealthDataStoreConnected;
    }

    /**
     * Three cases: already connected calls the listener at once, connecting queues it, and
     * otherwise it queues it and starts connectService. A null listener only triggers or joins the
     * connection.
     */
    private void connectToHealthDataStore(Context context, HealthDataStore.ConnectionListener listener) {
        if (mHealthDataStore == null) {
            mHealthDataStore = new HealthDataStore(context, new HealthDataStore.ConnectionListener() {
                @Override
                public void onConnected() {
                    // The flags are set before the queue is drained, so a listener that calls
                    // connectToHealthDataStore again is answered directly instead of being added
                    // to the list under iteration.
                    mIsHealthDataStoreConnected = true;
                    mIsHealthDataStoreConnecting = false;
                    Analytics.logSuccess("partner_shealth_connect");
                    onHealthDataStoreConnected();
                }

                @Override
                public void onConnectionFailed(HealthConnectionErrorResult healthConnectionErrorResult) {
                    mIsHealthDataStoreConnected = false;
                    mIsHealthDataStoreConnecting = false;
                    Analytics.logFailure("partner_shealth_connect");
                    onHealthDataStoreConnectionFailed(healthConnectionErrorResult);
                }

                @Override
                public void onDisconnected() {
                    // Clearing both flags makes the next connectToHealthDataStore call reconnect
                    // the same store instance.
                    mIsHealthDataStoreConnected = false;
                    mIsHealthDataStoreConnecting = false;
                }
            });
        }

        if (mIsHealthDataStoreConnected || mIsHealthDataStoreConnecting) {
            if (!mIsHealthDataStoreConnecting) {
                // Connected
                if (listener != null)
                    listener.onConnected();
            } else {
                // Connection in progress
                if (listener != null)
                    mHealthDataStoreConnectionListener.add(listener);
            }
        } else {
            mIsHealthDataStoreConnecting = true;
            if (listener != null)
                mHealthDataStoreConnectionListener.add(listener);
            Analytics.logStart("partner_shealth_connect");
            mHealthDataStore.connectService();
        }
    }

    /**
     * Listeners are called in the order they were queued, and then the queue is emptied so none of
     * them is called twice.
     */
    private void onHealthDataStoreConnected() {
        for (HealthDataStore.ConnectionListener listener : mHealthDataStoreConnectionListener) {
            listener.onConnected();
        }
        mHealthDataStoreConnectionListener.clear();
    }

    private void onHealthDataStoreConnectionFailed(HealthConnectionErrorResult healthConnectionErrorResult) {
        for (HealthDataStore.ConnectionListener connectionListener : mHealthDataStoreConnectionListener) {
            connectionListener.onConnectionFailed(healthConnectionErrorResult);
        }
        mHealthDataStoreConnectionListener.clear();
    }

    /**
     * A null error, or one with no resolution, falls back to the generic no-resolution dialog.
     * Otherwise the message is picked by error code, OK runs the SDK's resolve action, and both
     * Cancel and dismissing notify noResolutionClickListener.
     */
    private void showHealthConnectionErrorDialog(final HealthConnectionErrorResult error, final NoResolutionClickListener noResolutionClickListener) {
        if (error == null || !error.hasResolution()) {
            showNoResolutionDialog(noResolutionClickListener);
            return;
        }

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity).setCancelable(true);
        switch (error.getErrorCode()) {
            case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
                alertDialogBuilder.setMessage(ColorUtils.getText(activity, R.string.partner_app_samsung_health_error_message_req_upgrade));
                break;
            case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
                alertDialogBuilder.setMessage(ColorUtils.getText(activity, R.string.partner_app_samsung_health_error_message_req_install));
                break;
            case HealthConnectionErrorResult.PLATFORM_DISABLED:
                alertDialogBuilder.setMessage(ColorUtils.getText(activity, R.string.partner_app_samsung_health_error_message_req_enable));
                break;
            case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
                alertDialogBuilder.setMessage(ColorUtils.getText(activity, R.string.partner_app_samsung_health_error_message_req_agree));
                break;
            default:
                alertDialogBuilder.setMessage(ColorUtils.getText(activity, R.string.partner_app_samsung_health_error_message_req_available));
                break;
        }
        alertDialogBuilder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing())
                    return;
                try {
                    error.resolve(activity);
                } catch (ActivityNotFoundException ex) {
                    // resolve opens an external activity; if none can handle it, a toast is shown
                    // and no listener is notified.
                    Toast.makeText(activity, "Google Play Store not available", Toast.LENGTH_LONG).show();
                }
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (noResolutionClickListener != null) {
                    noResolutionClickListener.onNoResolutionClick(SamsungHealthConnection.this);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (noResolutionClickListener != null) {
                    noResolutionClickListener.onNoResolutionClick(SamsungHealthConnection.this);
                }
            }
        });
        alertDialogBuilder.show();
    }
}
