/*
 * Moves a signed-in user's legacy SQLite rows and shared preferences into the Firebase database
 * from a foreground service, then marks the moved local rows as done. A start intent passes guard
 * checks on the main thread and posts one message to a background HandlerThread. There,
 * runMigration counts rows, fills a MigrationBatch with remote paths, values and matching local
 * row updates, and sets analytics user properties. The upload then sends one batch payload at a
 * time: each successful write triggers applyLocalUpdates, which commits that payload's local
 * updates, drops the payload and starts the next, until finishMigration flags completion. Progress
 * goes to the foreground notification and out as local broadcasts. The running flag, the batch and
 * cupKeys are shared between the worker-thread preparation and the main-thread upload callbacks.
 */
package com.valrato.water.alarm.v4migration;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.appwidgets.HydrocoachOneCupAppWidgetProvider;
import com.valrato.water.alarm.appwidgets.HydrocoachProPieAppWidgetProvider;
import com.valrato.water.alarm.analytics.AnalyticsLogger;
import com.valrato.water.alarm.analytics.Analytics;
import com.valrato.water.alarm.analytics.AnalyticsTracker;
import com.valrato.water.alarm.firebase.prefs.AppComponent;
import com.valrato.water.alarm.firebase.DatabaseRefs;
import com.valrato.water.alarm.obsolete.prefs.LegacyPreferences;
import com.valrato.water.alarm.obsolete.db.DatabaseHelper;
import com.valrato.water.alarm.obsolete.db.LegacyDataQueries;
import com.valrato.water.alarm.obsolete.db.SyncPrefs;
import com.valrato.water.alarm.obsolete.provider.HydrocoachContract;
import com.valrato.water.alarm.obsolete.provider.HydrocoachProvider;
import com.valrato.water.alarm.share.data.ColumnConverters;
import com.valrato.water.alarm.share.data.model.CupEntry;
import com.valrato.water.alarm.share.data.model.DailyTarget;
import com.valrato.water.alarm.share.data.model.Drink;
import com.valrato.water.alarm.share.data.model.DrinkEntry;
import com.valrato.water.alarm.share.data.model.LifestyleRecord;
import com.valrato.water.alarm.share.data.model.NotificationSettings;
import com.valrato.water.alarm.share.data.model.PartnerSendState;
import com.valrato.water.alarm.share.data.model.PurchasePref;
import com.valrato.water.alarm.share.data.model.RedeemedPurchase;
import com.valrato.water.alarm.share.data.model.ReminderTime;
import com.valrato.water.alarm.share.data.model.UserProfile;
import com.valrato.water.alarm.share.data.model.WaterRecord;
import com.valrato.water.alarm.share.data.model.WeightEntry;
import com.valrato.water.alarm.share.util.DateUtils;
import com.valrato.water.alarm.share.util.Logger;
import com.valrato.water.alarm.share.util.UnitUtils;
import com.valrato.water.alarm.share.util.hydration.HydrationCalc;
import com.valrato.water.alarm.util.AppInfo;
import com.valrato.water.alarm.util.ErrorReporter;
import com.valrato.water.alarm.util.IntentUtils;
import com.valrato.water.alarm.util.PermissionUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * One instance drives at most one migration run at a time, guarded by running. The fields at the
 * bottom of the class hold the run's state: the open database, the batch being built and uploaded,
 * cup keys created during the run and the progress counters.
 */
public class V4MigrationService extends Service {

    /**
     * Builds the only intent onStartCommand accepts. The action set here must match the string it
     * compares against, or the service stops at once.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, V4MigrationService.class);
        intent.setAction("v4.migrate");
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.gc();

        // Preparation runs on this dedicated thread so the main thread stays free. Its looper is
        // quit in onDestroy.
        HandlerThread thread = new HandlerThread("V4MigrationThread");
        thread.start();

        looper = thread.getLooper();
        handler = new MigrationHandler(looper);

        IntentUtils.initialize(getApplicationContext());

        notificationManager = NotificationManagerCompat.from(this);
        // The notification starts indeterminate with a chronometer. updateProgress,
        // advanceProgress and showIndeterminateProgress later change this same builder and repost
        // it under id 6.
        progressBuilder = new NotificationCompat.Builder(getApplicationContext(), "miscellaneous-notification")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.v4_migration_progress_evaluating_message))
                .setLocalOnly(true)
                .setUsesChronometer(true)
                .setWhen(System.currentTimeMillis())
                .setProgress(0, 0, true)
                .setSmallIcon(R.drawable.md_sync_white_24dp);
        // The service enters the foreground at once, and every later notify uses the same id 6, so
        // a single notification stays up for the whole run.
        startForeground(6, progressBuilder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any path that does not set this flag ends in stopSelf(startId) below, so an intent with
        // a null or different action stops the service.
        boolean startupOk = false;
        if (intent != null &&
                !TextUtils.isEmpty(intent.getAction()) &&
                intent.getAction().equals("v4.migrate")) {

            // continue only if feature flag is enabled
            if (!PermissionUtils.isFlagEnabled(getApplicationContext(), "V4MigrationService22")) {
                stopSelf(startId);
                return START_NOT_STICKY;
            }

            // stop whenever the app is blocked from using the service
            if (AppInfo.isBlocked(getApplicationContext())) {
                stopSelf(startId);
                return START_NOT_STICKY;
            }

            // The run writes data for the current user, so it needs a signed-in account with a
            // non-empty uid. Without one the service stops before touching any data.
            if (FirebaseAuth.getInstance().getCurrentUser() == null ||
                TextUtils.isEmpty(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                stopSelf(startId);
                return START_NOT_STICKY;
            }

            // run only if not in running state
            if (!running) {
                // The database is opened before the message is posted. If it cannot be opened, the
                // service stops instead of starting a run that could not write its local updates.
                if (openMigrationDatabase()) {
                    startupOk = true;

                    // running is set here on the main thread before the message is queued. A
                    // second start command that arrives while the run is pending or active takes
                    // the else branch and posts no second message.
                    running = true;
                    Message message = handler.obtainMessage();
                    message.arg1 = startId;
                    handler.sendMessage(message);
                }
            } else {
                // A start during a running migration is accepted without effect, and the service
                // stays alive for the run already under way.
                startupOk = true;
            }
        }
        if (!startupOk) {
            stopSelf(startId);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it. A
        // later start picks up whichever rows still lack a key or a migrated flag.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops any message still queued. Clearing running makes upload
        // callbacks that arrive after destruction return without touching the batch or the
        // database.
        looper.quit();
        Analytics.cancelEvent("migration_to_v4");
        running = false;
        if (batch != null) {
            batch.clear();
        }
        try {
            System.runFinalization();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Each message runs one full preparation pass on the worker thread, and onStartCommand posts
     * only one message per run.
     */
    private final class MigrationHandler extends Handler {

        public MigrationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            runMigration();
        }
    }


    /**
     * Runs on the worker thread, and the order of steps matters. Cup sizes are prepared before
     * migratePreferences, so cupKeys already holds the new keys that the widget and default-cup
     * steps look up. The batch must be fully built before uploadNextBatch starts the upload chain.
     */
    private void runMigration() {
        startedAt = System.currentTimeMillis();
        Analytics.startEvent("migration_to_v4");

        // The legacy prefs and unitTypeId are set up before any counting. unitTypeId is read once
        // here and used by every amount conversion and by the cup size filter.
        MigrationUtils.start(getApplicationContext());
        legacyPrefs = LegacyPreferences.getInstance(getApplicationContext());
        unitTypeId = legacyPrefs.getUnitTypeId();

        // Each CREATE INDEX has its own try, so one failure does not skip the others, and IF NOT
        // EXISTS makes repeating a statement harmless. The flag is set afterwards no matter what
        // failed, so later runs do not try these statements again.
        if (!legacyPrefs.areIndicesApplied()) {
            // create sqlite indices
            try {
                database.execSQL("CREATE INDEX IF NOT EXISTS IX_DRINK_LOGS_INTAKE_DATE_TIME ON drink_logs(intake_date_time);");
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            try {
                database.execSQL("CREATE INDEX IF NOT EXISTS IX_TARGET_AMOUNTS_CREATED ON target_amounts(client_created_at);");
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            try {
                database.execSQL("CREATE INDEX IF NOT EXISTS IX_WEIGHTS_CREATED ON weights(client_created_at);");
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            try {
                database.execSQL("CREATE INDEX IF NOT EXISTS IX_LIFESTYLES_CREATED ON lifestyles(client_created_at);");
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            try {
                database.execSQL("CREATE INDEX IF NOT EXISTS IX_WEATHERS_CREATED ON weather(client_created_at);");
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            // set indices applied
            legacyPrefs.setIndicesApplied(true);
        }

        // evaluate number of entries
        int drinkLogMigrated = countMigrated(getApplicationContext(), HydrocoachContract.DrinkLogs.uri);
        // Rows already migrated count as finished steps, so the bar starts at their share of the
        // total before any work is done.
        migratedCount = drinkLogMigrated;
        int cupSizeMigrated = countMigrated(getApplicationContext(), HydrocoachContract.CupSizes.uri);
        migratedCount += cupSizeMigrated;
        migratedCount += countMigrated(getApplicationContext(), HydrocoachContract.TargetAmounts.uri);
        migratedCount += countMigrated(getApplicationContext(), HydrocoachContract.Weights.uri);
        migratedCount += countMigrated(getApplicationContext(), HydrocoachContract.Lifestyles.uri);
        migratedCount += countMigrated(getApplicationContext(), HydrocoachContract.Weather.uri);

        // The pending counts decide which tables are migrated and how many 100-row pages each loop
        // reads. A count query that fails returns 0, and that table is skipped for this run.
        int drinkLogPending = countUnmigrated(getApplicationContext(), HydrocoachContract.DrinkLogs.uri);
        int cupSizePending = countUnmigrated(getApplicationContext(), HydrocoachContract.CupSizes.uri);
        int targetPending = countUnmigrated(getApplicationContext(), HydrocoachContract.TargetAmounts.uri);
        int weightPending = countUnmigrated(getApplicationContext(), HydrocoachContract.Weights.uri);
        int lifestylePending = countUnmigrated(getApplicationContext(), HydrocoachContract.Lifestyles.uri);
        int weatherPending = countUnmigrated(getApplicationContext(), HydrocoachContract.Weather.uri);
        pendingCount = drinkLogPending + targetPending + weightPending + lifestylePending + weatherPending +
                cupSizePending;
        countedAt = System.currentTimeMillis();

        AnalyticsTracker.get(getApplicationContext()).setCounts((long)migratedCount, (long)pendingCount);

        // update progress
        int realTotal = migratedCount + pendingCount;
        // The extra 16 and 8 are one step for each advanceProgress call in migratePreferences and
        // migrateUserProperties. Example: 40 migrated and 36 pending give 40 + 36 + 24 = 100, so
        // the bar starts at 40*100/100 = 40 percent. The fixed 24 also keeps the divisor above
        // zero when both counts are 0.
        updateProgress(migratedCount, realTotal + 16 + 8);

        // migrate and update on locals
        long currentTime = System.currentTimeMillis();
        long blockAt = System.currentTimeMillis();
        // Each run gets a fresh batch. Every migrate step below only appends to it, and nothing is
        // sent until uploadNextBatch.
        batch = new MigrationBatch();

        // With nothing pending, the table steps are skipped, but snapshots, preferences and user
        // properties are still prepared and uploaded.
        if (pendingCount > 0) {
            // migrate cup sizes
            currentTime = System.currentTimeMillis();
            if (cupSizePending > 0) {
                migrateCupSizes(cupSizePending);
            }
            // then target amount
            currentTime = System.currentTimeMillis();
            if (targetPending > 0) {
                migrateDailyTargets(targetPending);
            }
            // then weight
            currentTime = System.currentTimeMillis();
            if (weightPending > 0) {
                migrateWeights(weightPending);
            }
            // then lifestyle
            currentTime = System.currentTimeMillis();
            if (lifestylePending > 0) {
                migrateLifestyles(lifestylePending);
            }
            // then weather
            currentTime = System.currentTimeMillis();
            if (weatherPending > 0) {
                migrateWeathers(weatherPending);
            }
            currentTime = System.currentTimeMillis();
            // drink logs last
            if (drinkLogPending > 0) {
                migrateDrinkLogs(drinkLogPending);
            }
        }

        // then write the latest snapshots
        currentTime = System.currentTimeMillis();
        // Runs whatever pendingCount is, adding base-key entries for target, weight, lifestyle and
        // weather when a target exists.
        migrateLatestSnapshots();

        currentTime = System.currentTimeMillis();
        migratePreferences();

        currentTime = System.currentTimeMillis();
        migrateUserProperties();

        // Starts the asynchronous upload chain. The worker thread returns here, and the rest
        // continues in Task callbacks.
        uploadNextBatch();
    }


    /**
     * Sends the first payload of the batch in one updateChildren call on the database root. The
     * completion listener is registered without an executor, so it runs on the main thread. On
     * success, applyLocalUpdates removes the payload and calls back here, so payloads go up
     * strictly one after another. An empty batch finishes the migration.
     */
    private void uploadNextBatch() {
        if (!running) {
            return;
        }
        showIndeterminateProgress();
        // upload batch(es)
        if (batch.size() > 0) {
            uploadStartedAt = System.currentTimeMillis();

            DatabaseRefs.root().updateChildren(batch.get(0).toMap())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // A callback that arrives after onDestroy must not touch the batch, which
                        // has been cleared there.
                        if (!running) {
                            return;
                        }
                        if (!task.isSuccessful()) {
                            // A failed write ends the run with an error broadcast and stopSelf.
                            // The payload's local rows keep their null key or 0 flag, so the next
                            // start counts them as pending again.
                            reportError(task.getException(), "commit v4migration package", true);
                        } else {
                            applyLocalUpdates();
                        }
                    }
                });
        } else {
            finishMigration();
        }
    }

    /**
     * Called only after the server has accepted payload 0, so local rows are marked only once
     * their data is stored remotely. Marking them first would hide them from later runs if the
     * upload then failed.
     */
    private void applyLocalUpdates() {
        showIndeterminateProgress();
        // commit changes to keys on local database
        long currentTime = System.currentTimeMillis();
        BatchPayload processing = batch.get(0);
        // All updates of the payload share one transaction. If any update throws, endTransaction
        // runs without setTransactionSuccessful and rolls back the whole payload. The error is
        // reported without stopping the run, and those rows stay pending locally.
        database.beginTransaction();
        try {
            for (DatabaseUpdate update : processing.getUpdates()) {
                database.update(update.table, update.values, update.whereClause, update.whereArgs);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            reportError(e, "update db with firebase commit", false);
        } finally {
            database.endTransaction();
        }
        // The payload is dropped even after a rolled-back transaction, so the chain always moves
        // on and never repeats the same payload.
        batch.remove(0);

        uploadNextBatch();
    }

    /**
     * Reached only when the batch is empty. The server flag, the local completion flags, analytics
     * and the success broadcast are set in this order, then the service stops.
     */
    private void finishMigration() {
        // remove migration indicator
        DatabaseRefs.userRoot().child("v4mig").setValue(false);
        // mark as done in local shared prefs
        AppComponent.get(getApplicationContext()).setV4MigrationComplete(true);
        // The hint flag is set to the opposite of MigrationUtils.isHintHidden, so the hint shows
        // unless it is hidden there.
        AppComponent.get(getApplicationContext()).setV4ShowHint(!MigrationUtils.isHintHidden(getApplicationContext()));
        // migration done
        AppComponent.get(getApplicationContext()).setV4Pending(false);

        // report migration completion
        AnalyticsTracker.get(getApplicationContext()).recordCompletion(migratedCount + pendingCount, System.currentTimeMillis() - startedAt);
        Analytics.endEvent("migration_to_v4");

        // broadcast to receivers for success indication
        Intent intent = new Intent();
        intent.setAction("v4.migrate.success");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        // stopSelf without a start id stops the service regardless of later start commands, and
        // onDestroy then quits the worker looper.
        stopSelf();
    }


    /**
     * Opens the legacy database file directly, next to the content provider used for reads. Index
     * creation and the key and flag updates in applyLocalUpdates go through this handle. The
     * handle is kept for the service's lifetime, so repeated starts reuse it. A failure to open is
     * reported without stopping the service and returns false.
     */
    private boolean openMigrationDatabase() {
        // create or open sqlite database
        if (database != null) {
            return true;
        }
        try {
            database = openOrCreateDatabase(DatabaseHelper.getPath(SyncPrefs.resolve(HydrocoachProvider.getDatabaseName())), MODE_PRIVATE, null);
        } catch (Exception e) {
            reportError(e, "creating sqlite database", false);
            database = null;
        }
        if (database == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Counts rows still to migrate. Drink logs and cup sizes are tracked by a missing
     * firebase_key, the other four tables by firebase_migrated=0 plus a creation-time threshold.
     * Drink logs carry their own time threshold, and cup sizes have none. Returns 0 when the query
     * throws or yields no cursor.
     */
    private static int countUnmigrated(Context context, Uri uri) {
        Cursor cursor = null;
        int total = 0;
        try {
            // count current rows
            if (uri.equals(HydrocoachContract.CupSizes.uri)) {
                cursor = context.getContentResolver().query(
                        uri,
                        new String[] { "count(*)", },
                        "is_deleted=0 AND firebase_key IS NULL",
                        null,
                        null);
            } else if (uri.equals(HydrocoachContract.DrinkLogs.uri)) {
                cursor = context.getContentResolver().query(
                        uri,
                        new String[] { "count(*)", },
                        "is_deleted=0 AND firebase_key IS NULL AND intake_date_time>=1483228800000",
                        null,
                        null);
            } else {
                cursor = context.getContentResolver().query(
                        uri,
                        new String[] { "count(*)", },
                        "is_deleted=0 AND firebase_migrated=0 AND client_created_at>=1514764800000",
                        null,
                        null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                total = cursor.getInt(0);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            Logger.error("V4MigrationService22", "error while migrating - row count", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }

    /**
     * Counterpart of countUnmigrated for rows already done. It has no time threshold, so older
     * migrated rows also count toward the progress total.
     */
    private static int countMigrated(Context context, Uri uri) {
        Cursor cursor = null;
        int total = 0;
        try {
            // count current rows
            if (uri.equals(HydrocoachContract.DrinkLogs.uri) || uri.equals(HydrocoachContract.CupSizes.uri)) {
                cursor = context.getContentResolver().query(
                        uri,
                        new String[]{"count(*)",},
                        "is_deleted=0 AND firebase_key IS NOT NULL",
                        null,
                        null);
            } else {
                cursor = context.getContentResolver().query(
                        uri,
                        new String[]{"count(*)",},
                        "is_deleted=0 AND firebase_migrated=1",
                        null,
                        null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                total = cursor.getInt(0);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            Logger.error("V4MigrationService22", "error while migrating - row count", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }


    /**
     * The positions in the comments are the indexes migrateDrinkLogs reads by number. Reordering
     * this array means changing every cursor.get call there.
     */
    private interface DrinkLogColumns {
        String[] columns = new String[] {
                "_id",                  // 0
                "amount",               // 1
                "intake_date_time",     // 2
                "color",                // 3
                "title",                // 4
                "cup_type_id",          // 5
                "cup_theme_id",         // 6
                "max_amount_ml",        // 7
                "max_amount_floz",      // 8
                "hydration_factor",     // 9
                "shealth_create_time",  // 10
                "shealth_update_time",  // 11
                "shealth_unique_id",    // 12
                "shealth_sync_state",   // 13
                "fitbit_log_id",        // 14
                "fitbit_sync_state",    // 15
        };
    }

    /**
     * Reads pending drink logs newest first in pages of 100. For each row it adds the drink under
     * drnk/<dateKey>/<key>, a running daily sum under drnk-i/<dateKey>, and a local update that
     * writes the new key into the row. OFFSET paging is stable because firebase_key is written
     * only after upload, so the filtered result set does not shrink while pages are read.
     */
    private void migrateDrinkLogs(int pendingRows) {
        long currentTime = System.currentTimeMillis();

        Cursor cursor = null;
        String prevDateKey = null;
        // prevDateKey and dailyTotal live outside the page loop, so a day split across two pages
        // keeps adding to the same sum.
        long dailyTotal = 0;
        // i steps by the page size. For 250 pending rows, the loop reads offsets 0, 100 and 200.
        for (int i = 0; i < pendingRows; i += 100) {
            try {
                currentTime = System.currentTimeMillis();
                cursor = getContentResolver().query(
                        HydrocoachContract.DrinkLogs.uri,
                        DrinkLogColumns.columns,
                        // only entries since 2017-01-01
                        "is_deleted=0 AND firebase_key IS NULL AND intake_date_time>=1483228800000",
                        null,
                        String.format(Locale.US, "intake_date_time DESC LIMIT 100 OFFSET %d", i));
                currentTime = System.currentTimeMillis();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        currentTime = System.currentTimeMillis();
                        int id = cursor.getInt(0);

                        // Two legacy color values are replaced by Color.CYAN, and any other value
                        // passes through unchanged.
                        Integer color = ColumnConverters.nullableInt(cursor.getInt(3));
                        if (color != null && (color == -1464167 || color == -14059009)) {
                            color = Color.CYAN;
                        }

                        Integer cupThemeId = ColumnConverters.nullableInt(cursor.getInt(6));

                        Integer cupTypeId = ColumnConverters.nullableInt(cursor.getInt(5));
                        if (cupTypeId != null) {
                            // The type id is recomputed from itself and the theme id, using 10
                            // when the row has no theme.
                            cupTypeId = HydrationCalc.calculateAmount(cupTypeId, cupThemeId != null ? cupThemeId : 10);
                        }

                        // The intake amount is converted to the user's unit type, while the two
                        // max amounts get only the Ml conversion. The floz column (8) is passed
                        // before the ml column (7).
                        Drink drink = new Drink(
                                ColumnConverters.nullableString(cursor.getString(4)),
                                ColumnConverters.toAmount(UnitUtils.convert(UnitUtils.Ml.convert((long)cursor.getInt(1)), unitTypeId)),
                                color,
                                cupThemeId,
                                cupTypeId,
                                ColumnConverters.toAmount(UnitUtils.Ml.convert((long)cursor.getInt(8))),
                                ColumnConverters.toAmount(UnitUtils.Ml.convert((long)cursor.getInt(7))),
                                ColumnConverters.nullableInt(cursor.getInt(9)),
                                ColumnConverters.nullableLong(cursor.getLong(2)));

                        String partnerId = ColumnConverters.nullableString(cursor.getString(14));
                        Integer partnerState = ColumnConverters.nullableInt(cursor.getInt(15));
                        // Rows with a partner id and a non-zero ftb state get partner data. State
                        // 8 marks the drink as coming from that partner, with a result entry whose
                        // value and old value both equal the drink amount. Any other state
                        // attaches a send state stamped with the current time: 30 for states 2 and
                        // 4, 20 for 9 and 10, and no state value otherwise.
                        if (partnerState != null && partnerState != 0 && partnerId != null) {
                            if (partnerState == 8) {
                                DrinkEntry result = new DrinkEntry();
                                result.setId(partnerId);
                                result.setNotifiedUser(true);
                                result.setValue(Drink.getAmountOrFallback(drink, unitTypeId, 0));
                                result.setOldValue(result.getValue());
                                drink.setPartnerConnectionResult(result);

                                drink.setFromPartnerConnection("ftb");
                            } else {
                                PartnerSendState sendState = new PartnerSendState("ftb");
                                sendState.setEntryId(partnerId);
                                if (partnerState == 2 || partnerState == 4) {
                                    sendState.setSendState(30);
                                    sendState.setSendStateUpdatedAt(System.currentTimeMillis());
                                } else if (partnerState == 9 || partnerState == 10) {
                                    sendState.setSendState(20);
                                    sendState.setSendStateUpdatedAt(System.currentTimeMillis());
                                }
                                drink.putPartnerConnectionSendState(sendState);
                            }
                        }

                        String shealthId = ColumnConverters.nullableString(cursor.getString(12));
                        Integer shealthState = ColumnConverters.nullableInt(cursor.getInt(13));
                        Long shealthCreatedMills = ColumnConverters.nullableLong(cursor.getLong(10));
                        Long shealthUpdatedAt = ColumnConverters.nullableLong(cursor.getLong(11));
                        // Same scheme for the smg connection, with state 7 as the incoming case.
                        // Unlike the ftb branch, a send state is attached only for states 2, 4, 9
                        // and 10. It is stamped with the row's update time, else its create time,
                        // else the current time.
                        if (shealthState != null && shealthState != 0 && shealthId != null) {
                            if (shealthState == 7) {
                                DrinkEntry result = new DrinkEntry();
                                result.setId(shealthId);
                                result.setNotifiedUser(true);
                                result.setValue(Drink.getAmountOrFallback(drink, unitTypeId, 0));
                                result.setOldValue(result.getValue());
                                drink.setPartnerConnectionResult(result);
                                drink.setFromPartnerConnection("smg");
                            } else {
                                PartnerSendState sendState = new PartnerSendState("smg");
                                sendState.setEntryId(shealthId);
                                long updatedAt;
                                if (shealthUpdatedAt != null) {
                                    updatedAt = shealthUpdatedAt;
                                } else if (shealthCreatedMills != null) {
                                    updatedAt = shealthCreatedMills;
                                } else {
                                    updatedAt = System.currentTimeMillis();
                                }
                                if (shealthState == 2 || shealthState == 4) {
                                    sendState.setSendState(30);
                                    sendState.setSendStateUpdatedAt(updatedAt);
                                    drink.putPartnerConnectionSendState(sendState);
                                } else if (shealthState == 9 || shealthState == 10) {
                                    sendState.setSendState(20);
                                    sendState.setSendStateUpdatedAt(updatedAt);
                                    drink.putPartnerConnectionSendState(sendState);
                                } else if (shealthState == 11 || shealthState == 5) {
                                    // no send state is kept for these states
                                }
                            }
                        }

                        currentTime = System.currentTimeMillis();
                        // push() on the day's reference makes a new key on the device without a
                        // server round trip. The same key is used in the remote path and in the
                        // local update.
                        String dateKey = DatabaseRefs.dateKey(drink.getIntakeDateTime());
                        String key = DatabaseRefs.drinkLogsRef(dateKey).push().getKey();
                        currentTime = System.currentTimeMillis();
                        // Rows arrive in descending time, so rows with the same date key are
                        // adjacent. Example: three pending drinks on one key worth 200, 300 and
                        // 250 after the factor give index values 200, 500 and 750. The last add
                        // for that key carries the full sum of its pending rows.
                        if (prevDateKey != null && prevDateKey.equals(dateKey)) {
                            dailyTotal += Drink.getAmountWithFactorOrFallback(drink, unitTypeId, 0);
                        } else {
                            dailyTotal = Drink.getAmountWithFactorOrFallback(drink, unitTypeId, 0);
                        }
                        prevDateKey = dateKey;
                        currentTime = System.currentTimeMillis();

                        currentTime = System.currentTimeMillis();
                        ContentValues values = new ContentValues();
                        values.put("firebase_key", key);
                        currentTime = System.currentTimeMillis();

                        currentTime = System.currentTimeMillis();
                        // The update targets the row by _id, so applyLocalUpdates can set its
                        // firebase_key after upload.
                        DatabaseUpdate update = new DatabaseUpdate(
                                "drink_logs",
                                values,
                                BaseColumns._ID + " =?",
                                new String[] { "" + id });
                        currentTime = System.currentTimeMillis();

                        currentTime = System.currentTimeMillis();
                        batch.add(String.format(Locale.US, "drnk/%s/%s", dateKey, key), drink,
                                String.format(Locale.US, "drnk-i/%s", dateKey), dailyTotal,
                                update);
                        currentTime = System.currentTimeMillis();
                        // One progress step for each prepared row.
                        advanceProgress();
                    }
                }
            } catch (Exception e) {
                // A failing page is reported without stopping. The loop moves on to the next
                // offset, and the rows of that page stay pending.
                reportError(e, "prepare drinklogs for migration", false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * Indexes read by migrateCupSizes, which depends on this order.
     */
    private interface CupSizeColumns {
        String[] columns = new String[] {
                "_id",              // 0
                "amount",           // 1
                "color",            // 2
                "title",            // 3
                "cup_type_id",      // 4
                "cup_theme_id",     // 5
                "max_amount_ml",    // 6
                "max_amount_floz",  // 7
                "hydration_factor", // 8
                "is_favorit",       // 9
                "unit_type_id",     // 10
                "use_count"         // 11
        };
    }

    /**
     * Prepares cup sizes of the current unit type only, newest _id first. Each new key is also
     * stored in cupKeys under the local id. Before the upload, the local firebase_key column is
     * still empty, and getFirebaseKey and the default-cup step fall back to this map.
     */
    private void migrateCupSizes(int pendingRows) {
        Cursor cursor = null;
        for (int i = 0; i < pendingRows; i += 100) {
            try {
                // unitTypeId is an int, so the concatenation only adds a number to the selection.
                cursor = getContentResolver().query(
                        HydrocoachContract.CupSizes.uri,
                        CupSizeColumns.columns,
                        "is_deleted=0 AND firebase_key IS NULL AND unit_type_id=" + unitTypeId,
                        null,
                        String.format(Locale.US, "_id DESC LIMIT 100 OFFSET %d", i));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(0);
                        Integer color = ColumnConverters.nullableInt(cursor.getInt(2));
                        if (color != null && (color == -14059009 || color == -1464167)) {
                            color = Color.CYAN;
                        }

                        Integer cupThemeId = ColumnConverters.nullableInt(cursor.getInt(5));

                        Integer cupTypeId = ColumnConverters.nullableInt(cursor.getInt(4));
                        if (cupTypeId != null) {
                            cupTypeId = HydrationCalc.calculateAmount(cupTypeId, cupThemeId != null ? cupThemeId : 10);
                        }

                        CupEntry entry = new CupEntry(
                                ColumnConverters.nullableString(cursor.getString(3)),
                                ColumnConverters.toAmount(UnitUtils.Ml.convert((long)cursor.getInt(1))),
                                color,
                                cupThemeId,
                                cupTypeId,
                                ColumnConverters.nullableInt(cursor.getInt(8)),
                                cursor.getInt(9) != 0,
                                ColumnConverters.toAmount(UnitUtils.Ml.convert((long)cursor.getInt(7))),
                                ColumnConverters.toAmount(UnitUtils.Ml.convert((long)cursor.getInt(6))),
                                ColumnConverters.nullableInt(cursor.getInt(10)),
                                ColumnConverters.toAmount((long)cursor.getInt(11)));
                        String key = DatabaseRefs.cupSizes().push().getKey();
                        cupKeys.put(id, key);
                        ContentValues values = new ContentValues();
                        values.put("firebase_key", key);
                        // The entry is stored under its own key and carries that key as its id
                        // through withId.
                        batch.add(
                                String.format(Locale.US, "cps/%s", key),
                                entry.withId(key),
                                new DatabaseUpdate(
                                        "cup_sizes",
                                        values,
                                        BaseColumns._ID + " =?",
                                        new String[] { String.valueOf(id) }));
                        advanceProgress();
                    }
                }
            } catch (Exception e) {
                reportError(e, "prepare cupsizes for migration", false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * Indexes read by migrateWeights and migrateLatestSnapshots.
     */
    private interface WeightColumns {
        String[] columns = new String[] {
                "_id",                  // 0
                "weight",               // 1
                "client_created_at",    // 2
        };
    }

    /**
     * Adds one wgt/<dayKey> entry for each pending weight row with a non-null value, plus an
     * update that sets firebase_migrated=1. Rows of the same day share a path. A row whose value
     * converts to null gets no update, so it stays pending and is counted again next run, though
     * it still advances progress.
     */
    private void migrateWeights(int pendingRows) {
        Cursor cursor = null;
        for (int i = 0; i < pendingRows; i += 100) {
            try {
                cursor = getContentResolver().query(
                        HydrocoachContract.Weights.uri,
                        WeightColumns.columns,
                        "is_deleted=0 AND firebase_migrated=0 AND client_created_at>=1514764800000",
                        null,
                        String.format(Locale.US, "client_created_at DESC LIMIT 100 OFFSET %d", i));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // The date gives both the day key of the path and the two values passed to
                        // WeightEntry through c() and r().
                        DateTime date = new DateTime(cursor.getLong(2));
                        int id = cursor.getInt(0);
                        Integer value = ColumnConverters.nullableInt(cursor.getInt(1));
                        if (value != null) {
                            WeightEntry entry = new WeightEntry(
                                    date.c(),
                                    value,
                                    date.r());

                            // dayKey is used for weights, lifestyles, weather and targets, while
                            // drink logs use dateKey.
                            String dateKey = DatabaseRefs.dayKey(date);
                            ContentValues values = new ContentValues();
                            values.put("firebase_migrated", 1);
                            batch.add(
                                    String.format(Locale.US, "wgt/%s", dateKey),
                                    entry,
                                    new DatabaseUpdate(
                                            "weights",
                                            values,
                                            BaseColumns._ID + " =?",
                                            new String[] { String.valueOf(id) }));
                        }
                        advanceProgress();
                    }
                }
            } catch (Exception e) {
                reportError(e, "prepare weights for migration", false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    private interface LifestyleColumns {
        String[] columns = new String[] {
                "_id",                  // 0
                "lifestyle",            // 1
                "client_created_at",    // 2
        };
    }

    /**
     * A default lifestyle of 10 goes under the base key before any dated entry, and
     * migrateLatestSnapshots later adds its own entry for the same path. This default is added
     * only when lifestyle rows are pending.
     */
    private void migrateLifestyles(int pendingRows) {
        // default lifestyle at the base key
        batch.add(
                String.format(Locale.US, "lfstl/%s", DatabaseRefs.currentKey()),
                Integer.valueOf(10));

        Cursor cursor = null;
        for (int i = 0; i < pendingRows; i += 100) {
            try {
                cursor = getContentResolver().query(
                        HydrocoachContract.Lifestyles.uri,
                        LifestyleColumns.columns,
                        "is_deleted=0 AND firebase_migrated=0 AND client_created_at>=1514764800000",
                        null,
                        String.format(Locale.US, "client_created_at DESC LIMIT 100 OFFSET %d", i));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        DateTime date = new DateTime(cursor.getLong(2));
                        int id = cursor.getInt(0);
                        int lifestyle = cursor.getInt(1);
                        // A value of -1 is skipped. Such rows get no update and stay pending on
                        // later runs.
                        if (lifestyle != -1) {
                            String dateKey = DatabaseRefs.dayKey(date);
                            ContentValues values = new ContentValues();
                            values.put("firebase_migrated", 1);
                            batch.add(
                                    String.format(Locale.US, "lfstl/%s", dateKey),
                                    Integer.valueOf(lifestyle),
                                    new DatabaseUpdate(
                                            "lifestyles",
                                            values,
                                            BaseColumns._ID + " =?",
                                            new String[] { String.valueOf(id) }));
                        }
                        advanceProgress();
                    }
                }
            } catch (Exception e) {
                reportError(e, "prepare lifestyles for migration", false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    private interface WeatherColumns {
        String[] columns = new String[] {
                "_id",                  // 0
                "temperature",          // 1
                "humidity",             // 2
                "is_auto_weather",      // 3
                "place_name",           // 4
                "latitude",             // 5
                "longitude",            // 6
                "icon_name",            // 7
                "client_created_at",    // 8
        };
    }

    /**
     * Like migrateLifestyles, it first puts a default weather record with value 20, at the
     * constant base time, under the base key. It then adds one wtr/<dayKey> entry per pending row.
     * Here every row is migrated, with no value check.
     */
    private void migrateWeathers(int pendingRows) {
        // default weather at the base key
        batch.add(
                String.format(Locale.US, "wtr/%s", DatabaseRefs.currentKey()),
                new WaterRecord(new DateTime(-5364666000000L).L_(), Integer.valueOf(20)));

        Cursor cursor = null;
        for (int i = 0; i < pendingRows; i += 100) {
            try {
                cursor = getContentResolver().query(
                        HydrocoachContract.Weather.uri,
                        WeatherColumns.columns,
                        "is_deleted=0 AND firebase_migrated=0 AND client_created_at>=1514764800000",
                        null,
                        String.format(Locale.US, "client_created_at DESC LIMIT 100 OFFSET %d", i));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        DateTime date = new DateTime(cursor.getLong(8));
                        int id = cursor.getInt(0);
                        WaterRecord entry = readWeather(cursor, date);
                        String dateKey = DatabaseRefs.dayKey(date);
                        ContentValues values = new ContentValues();
                        values.put("firebase_migrated", 1);
                        batch.add(
                                String.format(Locale.US, "wtr/%s", dateKey),
                                entry,
                                new DatabaseUpdate(
                                        "weather",
                                        values,
                                        BaseColumns._ID + " =?",
                                        new String[] { String.valueOf(id) }));
                        advanceProgress();
                    }
                }
            } catch (Exception e) {
                reportError(e, "prepare weathers for migration", false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Shared by migrateWeathers and migrateLatestSnapshots. The given date replaces
     * client_created_at, which lets the snapshot code store an older record at the base time. The
     * final flag is always true.
     */
    private WaterRecord readWeather(Cursor cursor, DateTime date) {
        WaterRecord entry = new WaterRecord(
                date,
                ColumnConverters.toTemperature(cursor.getInt(1)),
                ColumnConverters.nullableInt(cursor.getInt(2)),
                ColumnConverters.nullableString(cursor.getString(7)),
                ColumnConverters.nullableString(cursor.getString(4)),
                ColumnConverters.nullableDouble(cursor.getDouble(5)),
                ColumnConverters.nullableDouble(cursor.getDouble(6)),
                cursor.getInt(3) != 0,
                true);
        return entry;
    }


    /**
     * Indexes shared by migrateDailyTargets, readDailyTarget and migrateLatestSnapshots, which
     * reads column 8 as the creation time.
     */
    private interface TargetColumns {
        String[] columns = new String[] {
                "_id",                   // 0
                "amount",                // 1
                "weather_amount",        // 2
                "weather_is_static",     // 3
                "lifestyle_amount",      // 4
                "lifestyle_is_static",   // 5
                "weight_amount",         // 6
                "weight_is_static",      // 7
                "client_created_at",     // 8
        };
    }

    /**
     * Adds each pending target under trgt/<dayKey> and its sum amount under trgt-i/<dayKey>, with
     * an update that sets firebase_migrated=1.
     */
    private void migrateDailyTargets(int pendingRows) {
        Cursor cursor = null;
        for (int i = 0; i < pendingRows; i += 100) {
            try {
                cursor = getContentResolver().query(
                        HydrocoachContract.TargetAmounts.uri,
                        TargetColumns.columns,
                        "is_deleted=0 AND firebase_migrated=0 AND client_created_at>=1514764800000",
                        null,
                        String.format(Locale.US, "client_created_at DESC LIMIT 100 OFFSET %d", i));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        DateTime date = new DateTime(cursor.getLong(8));
                        int id = cursor.getInt(0);
                        DailyTarget entry = readDailyTarget(cursor, date);
                        String dateKey = DatabaseRefs.dayKey(date);
                        ContentValues values = new ContentValues();
                        values.put("firebase_migrated", 1);
                        batch.add(
                                String.format(Locale.US, "trgt/%s", dateKey),
                                entry,
                                String.format(Locale.US, "trgt-i/%s", dateKey),
                                entry.getSumAmount(),
                                new DatabaseUpdate(
                                        "target_amounts",
                                        values,
                                        BaseColumns._ID + " =?",
                                        new String[] { String.valueOf(id) }));
                        advanceProgress();
                    }
                }
            } catch (Exception e) {
                reportError(e, "prepare dailytargets for migration", false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Builds a DailyTarget from the current cursor row. Arguments go in this order: weight (6, 7),
     * lifestyle (4, 5), weather (2, 3) and the total (1). Amounts get the Ml conversion, and the
     * final flag is fixed to false.
     */
    private DailyTarget readDailyTarget(Cursor cursor, DateTime date) {
        DailyTarget entry = new DailyTarget(
                date,
                ColumnConverters.toAmount(UnitUtils.Ml.convert((long)cursor.getInt(6))),
                cursor.getInt(7) != 0,
                ColumnConverters.toAmount(UnitUtils.Ml.convert((long)cursor.getInt(4))),
                cursor.getInt(5) != 0,
                ColumnConverters.toAmount(UnitUtils.Ml.convert((long)cursor.getInt(2))),
                cursor.getInt(3) != 0,
                ColumnConverters.toAmount(UnitUtils.Ml.convert((long)cursor.getInt(1))),
                false);
        return entry;
    }


    /**
     * Adds values under the base key, all stamped with the constant base date. The target is the
     * newest one created at or before the threshold, or, if none exists, the oldest target
     * overall. Weight, lifestyle and weather are then the newest rows at or before that target's
     * time, with lifestyle 10 and weather 20 as defaults.
     */
    private void migrateLatestSnapshots() {
        DateTime baseDate = new DateTime(-5364666000000L).L_();
        String baseKey = DatabaseRefs.currentKey();
        LifestyleRecord lifestyleRecord = new LifestyleRecord(baseDate.c(), 10);
        WaterRecord weatherRecord = new WaterRecord(baseDate, Integer.valueOf(20));
        WeightEntry weightRecord = null;
        DailyTarget targetRecord = null;
        Cursor cursor = null;
        Long lastDailyTargetDate = null;
        try {
            cursor = getContentResolver().query(
                    HydrocoachContract.TargetAmounts.uri,
                    TargetColumns.columns,
                    "is_deleted=0 AND client_created_at<=1514764800000",
                    null,
                    "client_created_at DESC LIMIT 1");
            if (cursor != null && cursor.moveToFirst()) {
                lastDailyTargetDate = cursor.getLong(8);
                targetRecord = readDailyTarget(cursor, baseDate);
            }
        } catch (Exception e) {
            reportError(e, "prepare last dailytarget for migration", false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Fallback when every target is newer than the threshold: the earliest target stands in.
        if (targetRecord == null) {
            try {
                cursor = getContentResolver().query(
                        HydrocoachContract.TargetAmounts.uri,
                        TargetColumns.columns,
                        "is_deleted=0",
                        null,
                        "client_created_at ASC LIMIT 1");
                if (cursor != null && cursor.moveToFirst()) {
                    lastDailyTargetDate = cursor.getLong(8);
                    targetRecord = readDailyTarget(cursor, baseDate);
                }
            } catch (Exception e) {
                reportError(e, "prepare last dailytarget for migration", false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // The lookups below need the target's time, so without a target the method adds nothing,
        // not even the default lifestyle and weather.
        if (targetRecord == null || lastDailyTargetDate == null) {
            return;
        }

        try {
            // lastDailyTargetDate is a long read from the cursor, so only a number is concatenated
            // into the selection.
            cursor = getContentResolver().query(
                    HydrocoachContract.Weights.uri,
                    WeightColumns.columns,
                    "is_deleted=0 AND client_created_at<=" + lastDailyTargetDate,
                    null,
                    "client_created_at DESC LIMIT 1");
            if (cursor != null && cursor.moveToFirst()) {
                Integer value = ColumnConverters.nullableInt(cursor.getInt(1));
                if (value != null) {
                    weightRecord = new WeightEntry(
                            baseDate.c(),
                            value,
                            0);
                }
            }
        } catch (Exception e) {
            reportError(e, "prepare last weight for migration", false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            cursor = getContentResolver().query(
                    HydrocoachContract.Lifestyles.uri,
                    LifestyleColumns.columns,
                    "is_deleted=0 AND client_created_at<=" + lastDailyTargetDate,
                    null,
                    "client_created_at DESC LIMIT 1");
            if (cursor != null && cursor.moveToFirst()) {
                Integer value = ColumnConverters.nullableInt(cursor.getInt(1));
                if (value != null) {
                    lifestyleRecord = new LifestyleRecord(baseDate.c(), value);
                }
            }
        } catch (Exception e) {
            reportError(e, "prepare last lifestyle for migration", false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            cursor = getContentResolver().query(
                    HydrocoachContract.Weather.uri,
                    WeatherColumns.columns,
                    "is_deleted=0 AND client_created_at<=" + lastDailyTargetDate,
                    null,
                    "client_created_at DESC LIMIT 1");
            if (cursor != null && cursor.moveToFirst()) {
                weatherRecord = readWeather(cursor, baseDate);
            }
        } catch (Exception e) {
            reportError(e, "prepare last weather for migration", false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The null update means no local row is marked for this entry, so each run adds it again.
        batch.add(String.format(Locale.US, "trgt/%s", baseKey), targetRecord,
                String.format(Locale.US, "trgt-i/%s", baseKey), targetRecord.getSumAmount(),
                null);
        // No weight is added when none exists at or before the target time.
        if (weightRecord != null) {
            batch.add(String.format(Locale.US, "wgt/%s", baseKey), weightRecord);
        }
        // The lifestyle is added as a bare Integer, the same form migrateLifestyles uses.
        batch.add(String.format(Locale.US, "lfstl/%s", baseKey), Integer.valueOf(lifestyleRecord.getLifestyle()));
        batch.add(String.format(Locale.US, "wtr/%s", baseKey), weatherRecord);
    }


    /**
     * Copies purchases, profile, notification and reminder settings into the batch, and some
     * local-only settings into AppComponent. Each section has its own try, with advanceProgress in
     * finally, so a failing section is reported and skipped while the others still run. There are
     * 16 steps, matching the 16 reserved in runMigration.
     */
    private void migratePreferences() {
        long currentTime = 0L;
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        currentTime = System.currentTimeMillis();

        // Pref references become batch paths by cutting the first prefRefLen characters, the
        // appRoot reference, off their string form. This holds only while every pref reference
        // lies under appRoot.
        int prefRefLen = DatabaseRefs.appRoot().getRef().toString().length();

        // no ads
        try {
            if (legacyPrefs.isNoAdsPurchased()) {
                // The no-ads state is also set as an analytics property right away, outside the
                // batch.
                AnalyticsLogger.setNoAdsPurchased(context, true);
                batch.add(
                        DatabaseRefs.prefRef("no_ads").toString().substring(prefRefLen),
                        new PurchasePref(
                                "no_ads",
                                currentTime,
                                packageName));
            }
        } catch (Exception e) {
            reportError(e, "migrating pref no ads", false);
        } finally {
            advanceProgress();
        }

        // pro only and pro upgrade
        try {
            // Pro only takes precedence; pro upgrade is written only when pro only is not set.
            if (legacyPrefs.isProOnly()) {
                long prefTime = legacyPrefs.getProPurchaseTime();
                // A purchase time equal to this constant is replaced by the current time, here and
                // in the theme sections below.
                if (prefTime == -5364666000000L) {
                    prefTime = currentTime;
                }
                batch.add(
                        DatabaseRefs.prefRef("pro_only").toString().substring(prefRefLen),
                        new PurchasePref(
                                "pro_only",
                                prefTime,
                                packageName));
            } else if (legacyPrefs.isProUpgrade()) {
                long prefTime = legacyPrefs.getProPurchaseTime();
                if (prefTime == -5364666000000L) {
                    prefTime = currentTime;
                }
                batch.add(
                        DatabaseRefs.prefRef("pro_upgrade").toString().substring(prefRefLen),
                        new PurchasePref(
                                "pro_upgrade",
                                prefTime,
                                packageName));
            }
        } catch (Exception e) {
            reportError(e, "migrating pref pro upgrade and pro", false);
        } finally {
            advanceProgress();
        }

        // theme purchases
        try {
            // Each theme purchase keeps its recorded package name when one exists, otherwise the
            // app's own package.
            if (legacyPrefs.isPurchased("cuptheme_pinki")) {
                String packageNameApp = legacyPrefs.getPurchasePackageName("cuptheme_pinki");
                if (TextUtils.isEmpty(packageNameApp)) {
                    packageNameApp = packageName;
                }
                long prefTime = legacyPrefs.getPurchaseTime("cuptheme_pinki");
                if (prefTime == -5364666000000L) {
                    prefTime = currentTime;
                }
                batch.add(
                        DatabaseRefs.prefRef("cuptheme_pinki").toString().substring(prefRefLen),
                        new PurchasePref(
                                "cuptheme_pinki",
                                prefTime,
                                packageNameApp));
            }
        } catch (Exception e) {
            reportError(e, "migrating pref cup theme pinki", false);
        } finally {
            advanceProgress();
        }
        try {
            if (legacyPrefs.isPurchased("cuptheme_bubble")) {
                String packageNameApp = legacyPrefs.getPurchasePackageName("cuptheme_bubble");
                if (TextUtils.isEmpty(packageNameApp)) {
                    packageNameApp = packageName;
                }
                long prefTime = legacyPrefs.getPurchaseTime("cuptheme_bubble");
                if (prefTime == -5364666000000L) {
                    prefTime = currentTime;
                }
                batch.add(
                        DatabaseRefs.prefRef("cuptheme_bubble").toString().substring(prefRefLen),
                        new PurchasePref(
                                "cuptheme_bubble",
                                prefTime,
                                packageNameApp));
            }
        } catch (Exception e) {
            reportError(e, "migrating pref cup theme bubble", false);
        } finally {
            advanceProgress();
        }
        try {
            if (legacyPrefs.isPurchased("cuptheme_crunch")) {
                String packageNameApp = legacyPrefs.getPurchasePackageName("cuptheme_crunch");
                if (TextUtils.isEmpty(packageNameApp)) {
                    packageNameApp = packageName;
                }
                long prefTime = legacyPrefs.getPurchaseTime("cuptheme_crunch");
                if (prefTime == -5364666000000L) {
                    prefTime = currentTime;
                }
                batch.add(
                        DatabaseRefs.prefRef("cuptheme_crunch").toString().substring(prefRefLen),
                        new PurchasePref(
                                "cuptheme_crunch",
                                prefTime,
                                packageNameApp));
            }
        } catch (Exception e) {
            reportError(e, "migrating pref cup theme crunch", false);
        } finally {
            advanceProgress();
        }

        // promo purchases
        try {
            // Each promo flag adds redeemed entries on its own, so several flags can add the same
            // redeem path. The promo, promo-code, all and app_turbo_2015 flags, for example, all
            // add pro_upgrade.
            if (legacyPrefs.isPromoProUpgrade()) {
                batch.add(DatabaseRefs.redeemRef("pro_upgrade").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "pro_upgrade",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
            }
            if (legacyPrefs.isPromoProUpgradeCode()) {
                batch.add(DatabaseRefs.redeemRef("pro_upgrade").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "pro_upgrade",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
            }
            if (legacyPrefs.isPromoNoAds()) {
                batch.add(DatabaseRefs.redeemRef("no_ads").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "no_ads",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
            }
            if (legacyPrefs.isPromoAll()) {
                batch.add(DatabaseRefs.redeemRef("pro_upgrade").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "pro_upgrade",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
                batch.add(DatabaseRefs.redeemRef("cuptheme_pinki").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "cuptheme_pinki",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
                batch.add(DatabaseRefs.redeemRef("cuptheme_bubble").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "cuptheme_bubble",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
                batch.add(DatabaseRefs.redeemRef("cuptheme_crunch").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "cuptheme_crunch",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
            }
            if (legacyPrefs.isPromoAllThemes()) {
                batch.add(DatabaseRefs.redeemRef("cuptheme_pinki").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "cuptheme_pinki",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
                batch.add(DatabaseRefs.redeemRef("cuptheme_bubble").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "cuptheme_bubble",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
                batch.add(DatabaseRefs.redeemRef("cuptheme_crunch").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "cuptheme_crunch",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
            }
            if (legacyPrefs.isPromoTheme("cuptheme_pinki")) {
                batch.add(DatabaseRefs.redeemRef("cuptheme_pinki").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "cuptheme_pinki",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
            }
            if (legacyPrefs.isPromoTheme("cuptheme_bubble")) {
                batch.add(DatabaseRefs.redeemRef("cuptheme_bubble").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "cuptheme_bubble",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
            }
            if (legacyPrefs.isPromoTheme("cuptheme_crunch")) {
                batch.add(DatabaseRefs.redeemRef("cuptheme_crunch").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "cuptheme_crunch",
                                "redeem_code",
                                currentTime,
                                null,
                                packageName));
            }
            if (legacyPrefs.isPromoAppTurbo2015()) {
                batch.add(DatabaseRefs.redeemRef("pro_upgrade").toString().substring(prefRefLen),
                        new RedeemedPurchase(
                                "pro_upgrade",
                                "app_turbo_2015",
                                currentTime,
                                null,
                                packageName));
            }
        } catch (Exception e) {
            reportError(e, "migrating pref promo unlocked purchases", false);
        } finally {
            advanceProgress();
        }

        //
        // User Profile
        //
        try {
            Integer unitType = unitTypeId;
            // -1 means no week start is stored and becomes null in the profile.
            Integer weekStart = legacyPrefs.getWeekStart() == -1 ?
                    null :
                    DateUtils.toDayOfWeek(legacyPrefs.getWeekStart());
            String name = ColumnConverters.nullableString(legacyPrefs.getName());
            Long birthdayMills = ColumnConverters.nullableLong(legacyPrefs.getBirthday());
            Integer height = ColumnConverters.nullableInt(legacyPrefs.getHeight());
            UserProfile profile = new UserProfile(
                    unitType,
                    weekStart,
                    name,
                    birthdayMills,
                    height);
            batch.add(
                    DatabaseRefs.profileRef().toString().substring(prefRefLen),
                    profile);
        } catch (Exception e) {
            reportError(e, "migrating pref profile", false);
        } finally {
            advanceProgress();
        }

        // temporary states
        try {
            // Pregnant and nursing are added only when a state has been stored, under a reference
            // built from the current time.
            if (legacyPrefs.hasPregnantState()) {
                DateTime time = new DateTime().L_();
                batch.add(DatabaseRefs.pregnantRef(time).toString().substring(prefRefLen),
                        Boolean.valueOf(legacyPrefs.isPregnant()));
            }
        } catch (Exception e) {
            reportError(e, "migrating pref isPregnant", false);
        } finally {
            advanceProgress();
        }
        try {
            if (legacyPrefs.hasNursingState()) {
                DateTime time = new DateTime().L_();
                batch.add(DatabaseRefs.nursingRef(time).toString().substring(prefRefLen),
                        Boolean.valueOf(legacyPrefs.isNursing()));
            }
        } catch (Exception e) {
            reportError(e, "migrating pref isNursing", false);
        } finally {
            advanceProgress();
        }

        // notifications
        try {
            // All ten notification settings go into one NotificationSettings object at a single
            // path.
            Boolean push = legacyPrefs.getPush();
            Boolean pushOnlyForAlarm = legacyPrefs.getPushOnlyForAlarm();
            Integer timeOffset = ColumnConverters.nullableInt(legacyPrefs.getTimeOffset());
            Integer periodical = ColumnConverters.nullableInt(legacyPrefs.getPeriodical());
            Boolean intakeInfo = legacyPrefs.getIntakeInfo();
            Boolean intakeSuggestion = legacyPrefs.getIntakeSuggestion();
            Boolean category = legacyPrefs.getCategory();
            Boolean hotsmart = legacyPrefs.getHotsmart();
            Boolean cat = legacyPrefs.getCat();
            Integer soundSetting = ColumnConverters.nullableInt(legacyPrefs.getSoundSetting());
            NotificationSettings notificationSettings = new NotificationSettings(push,
                    pushOnlyForAlarm, timeOffset, periodical, intakeInfo,
                    intakeSuggestion, category, hotsmart, cat,
                    soundSetting);
            batch.add(DatabaseRefs.notificationsRef().toString().substring(prefRefLen),
                    notificationSettings);
        } catch (Exception e) {
            reportError(e, "migrating pref notifications", false);
        } finally {
            advanceProgress();
        }

        // rate at and ply fk
        try {
            // rateAt falls back to the current time when only the rated flag is true. Both paths
            // are added whenever either value exists, so one of them may be added as null.
            Long rateAt = legacyPrefs.getRateAt((Long) null);
            if (rateAt == null) {
                Boolean rated = legacyPrefs.getRated((Boolean) null);
                if (rated != null && rated) {
                    rateAt = System.currentTimeMillis();
                }
            }
            Boolean plyFk = legacyPrefs.getWantPly((Boolean) null);
            if (rateAt != null || plyFk != null) {
                batch.add(DatabaseRefs.userRoot().child("rateAt").toString().substring(prefRefLen),
                        rateAt);
                batch.add(DatabaseRefs.userRoot().child("wantPly").toString().substring(prefRefLen),
                        plyFk);
            }

            // flags are saved locally, not in the batch
            int flags = legacyPrefs.getFlags();
            // -1 means no flags are stored, and nothing is saved.
            if (flags != -1) {
                AppComponent.get(context).setFlags(flags);
            }
        } catch (Exception e) {
            reportError(e, "migrating pref flags", false);
        } finally {
            advanceProgress();
        }

        // current appwidget states
        try {
            // Only widgets currently placed are handled, and their cup mapping is saved locally in
            // AppComponent, not in the batch.
            int[] onecupAppWidgets = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, HydrocoachOneCupAppWidgetProvider.class));
            if (onecupAppWidgets != null && onecupAppWidgets.length > 0) {
                for (int appwidgetId : onecupAppWidgets) {
                    // Widget cups are resolved by the cup's new firebase_key. Keys of the current
                    // run are taken from the keys collected in migrateCupSizes, because they are
                    // written to the local rows only after upload.
                    int id = legacyPrefs.getOneCupWidgetCupId(appwidgetId);
                    String cupKey = getFirebaseKey(context, HydrocoachContract.CupSizes.uri, id);
                    if (!TextUtils.isEmpty(cupKey)) {
                        AppComponent.get(context).setAppWidgetCup(appwidgetId, cupKey);
                    }
                }
            }
        } catch (Exception e) {
            reportError(e, "migrating pref one cup appwidget", false);
        } finally {
            advanceProgress();
        }
        try {
            int[] propieAppWidgets = AppWidgetManager.getInstance(context).getAppWidgetIds(
                    new ComponentName(context, HydrocoachProPieAppWidgetProvider.class));
            // Every pro pie widget instance gets the same list. Unset slots (-1) and cups without
            // a key are dropped, so the list can be shorter than the stored ids.
            if (propieAppWidgets != null && propieAppWidgets.length > 0) {
                ArrayList<Integer> ids = legacyPrefs.getProPieWidgetCupIds();
                ArrayList<String> cups = new ArrayList<>();
                for (Integer id : ids) {
                    if (id != -1) {
                        String cupKey = getFirebaseKey(context, HydrocoachContract.CupSizes.uri, id);
                        if (!TextUtils.isEmpty(cupKey)) {
                            cups.add(cupKey);
                        }
                    }
                }

                for (int appwidgetId : propieAppWidgets) {
                    AppComponent.get(context).setAppWidgetCups(appwidgetId, cups);
                }
            }
        } catch (Exception e) {
            reportError(e, "migrating pref pro pie appwidget", false);
        } finally {
            advanceProgress();
        }

        // default cup
        Cursor cursor = null;
        try {
            // The default cup is looked up by _id. Its key comes from the row if the row is
            // already migrated, otherwise from cupKeys filled in this run. If neither has one, no
            // default cup is added.
            cursor = context.getContentResolver().query(
                    HydrocoachContract.CupSizes.uri,
                    null,
                    BaseColumns._ID + "=?",
                    new String[] { legacyPrefs.getFirebaseKeyFor(context, unitTypeId) },
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String defaultCupKey = ColumnConverters.nullableString(
                        cursor.getString(cursor.getColumnIndex("firebase_key")));
                if (defaultCupKey == null) {
                    defaultCupKey = cupKeys.get(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                }
                if (defaultCupKey != null) {
                    batch.add(
                            DatabaseRefs.defaultCupRef().toString().substring(prefRefLen),
                            defaultCupKey);
                }
            }
        } catch (Exception e) {
            reportError(e, "migrating pref default cup", false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // reminder type
        advanceProgress();
        // The advanceProgress just above counts the default-cup step, whose finally block does not
        // advance.
        try {
            // The reminder type is written as 1, then one ReminderTime for each weekday index from
            // 1 to 7, each under that day's name.
            batch.add(DatabaseRefs.remindersRef().child("typ").toString().substring(prefRefLen),
                    Integer.valueOf(1));

            for (int i = 1; i <= 7; i++) {
                // getReminderStart and getReminderEnd get a date moved by q(i), and the end also
                // gets the start.
                DateTime startAt = legacyPrefs.getReminderStart(new DateTime().q(i));
                DateTime endAt = legacyPrefs.getReminderEnd(new DateTime().q(i), startAt);
                ReminderTime entry = new ReminderTime(
                        Integer.valueOf(i),
                        startAt.r(),
                        endAt.r());
                batch.add(DatabaseRefs.remindingTimesRef().child(DatabaseRefs.dayName(i)).toString().substring(prefRefLen),
                        entry);
            }
        } catch (Exception e) {
            reportError(e, "migrating pref reminding times", false);
        } finally {
            advanceProgress();
        }

        // samsung health
        try {
            // Both sync modes are carried over only when the connection is enabled and connected
            // and that mode is also permitted. They are saved locally under ids 11 (manual) and 10
            // (auto).
            if (legacyPrefs.isSamsungHealthEnabled() && legacyPrefs.isSamsungHealthConnected()) {
                if (legacyPrefs.isSamsungHealthManualSync() && legacyPrefs.isSamsungHealthManualPermitted()) {
                    AppComponent.get(context).setSamsungHealth("smg", 11, true);
                }
                if (legacyPrefs.isSamsungHealthAutoSync() && legacyPrefs.isSamsungHealthAutoPermitted()) {
                    AppComponent.get(context).setSamsungHealth("smg", 10, true);
                }
            }
        } catch (Exception e) {
            reportError(e, "migrating pref samsung health pref", false);
        } finally {
            advanceProgress();
        }
    }


    /**
     * Sets analytics user properties from legacy data and adds nothing to the batch. Every lookup
     * uses the time taken at the start. Each of the 8 sections advances progress once, matching
     * the 8 reserved in runMigration.
     */
    private void migrateUserProperties() {
        long currentTime = 0L;
        Context context = getApplicationContext();
        currentTime = System.currentTimeMillis();

        // user properties

        // birth year
        try {
            long birthday = legacyPrefs.getBirthday();
            // The constant marks no stored birthday; only other values set the birth year.
            if (birthday != -5364666000000L) {
                AnalyticsLogger.setBirthYear(context, new DateTime(birthday).N_().f());
            }
        } catch (Exception e) {
            reportError(e, "migrating user property birthday", false);
        } finally {
            advanceProgress();
        }

        // lifestyle
        try {
            int lifestyle = LegacyDataQueries.getLifestyleAt(context, currentTime);
            // -1 from these LegacyDataQueries lookups means no value, and the property is left
            // unset.
            if (lifestyle != -1) {
                AnalyticsLogger.setLifestyle(context, lifestyle);
            }
        } catch (Exception e) {
            reportError(e, "migrating user property lifestyle", false);
        } finally {
            advanceProgress();
        }

        // weather
        try {
            int weather = LegacyDataQueries.getWeatherAt(context, currentTime);
            if (weather != -1) {
                AnalyticsLogger.setWeather(context, weather);
            }
        } catch (Exception e) {
            reportError(e, "migrating user property weather", false);
        } finally {
            advanceProgress();
        }

        // auto weather
        Cursor cursor = null;
        try {
            // Reads the newest weather row at or before the start of today through the
            // date-specific weather URI.
            cursor = context.getContentResolver().query(
                    HydrocoachContract.Weather.uriForDate(DateUtils.startOfDay(currentTime)),
                    new String[] { "is_auto_weather" },
                    "client_created_at<=? AND is_deleted=?",
                    new String[] {
                            String.valueOf(DateUtils.startOfDay(currentTime)),
                            String.valueOf(0) },
                    "client_created_at DESC");
            // Only the first, newest row is used. With no row the property is left unset.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                boolean autoWeather = cursor.getInt(cursor.getColumnIndex("is_auto_weather")) != 0;
                AnalyticsLogger.setAutoWeather(context, autoWeather);
            }
        } catch (Exception e) {
            reportError(e, "migrating user property auto-weather-in-use", false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            advanceProgress();
        }

        // weight
        try {
            int weight = LegacyDataQueries.getWeightAt(context, currentTime);
            if (weight != -1) {
                AnalyticsLogger.setWeight(context, weight);
            }
        } catch (Exception e) {
            reportError(e, "migrating user property weight", false);
        } finally {
            advanceProgress();
        }

        // actual goal
        try {
            // The cursor variable is reused; the previous cursor was closed in the auto-weather
            // finally block.
            cursor = context.getContentResolver().query(
                    HydrocoachContract.TargetAmounts.uri,
                    new String[] { "amount" },
                    "is_deleted=0",
                    null,
                    "client_created_at DESC LIMIT 1");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Integer actualGoal = ColumnConverters.nullableInt(
                        cursor.getInt(cursor.getColumnIndex("amount")));
                if (actualGoal != null) {
                    AnalyticsLogger.setActualGoal(context, (long) actualGoal.intValue());
                }
            }
        } catch (Exception e) {
            reportError(e, "migrating user property actual goal", false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            advanceProgress();
        }

        // cup theme purchase count
        try {
            // Counts the three theme purchases, giving a value from 0 to 3.
            int countThemePurchase = 0;
            if (legacyPrefs.isPurchased("cuptheme_bubble")) {
                countThemePurchase++;
            }
            if (legacyPrefs.isPurchased("cuptheme_crunch")) {
                countThemePurchase++;
            }
            if (legacyPrefs.isPurchased("cuptheme_pinki")) {
                countThemePurchase++;
            }
            AnalyticsLogger.setThemePurchases(context, countThemePurchase);
        } catch (Exception e) {
            reportError(e, "migrating user property theme purchase count", false);
        } finally {
            advanceProgress();
        }

        // others
        try {
            // The target goal is set to the fixed value 30, and the remaining properties are
            // passed straight from legacy pref getters and the unit type.
            AnalyticsLogger.setTargetGoal(context, 30);
            AnalyticsLogger.setUnitType(context, unitTypeId);
            AnalyticsLogger.setSetting(context, legacyPrefs.isPregnant());
            AnalyticsLogger.setReminderCount(context, legacyPrefs.isNursing());
            AnalyticsLogger.setOnboarding(context, legacyPrefs.isOnboarding());
            AnalyticsLogger.setPromo(context, legacyPrefs.isPromo());
            AnalyticsLogger.setNotice(context, legacyPrefs.isNotice());
            AnalyticsLogger.setNoAdsPurchased(context, legacyPrefs.isTip());
        } catch (Exception e) {
            reportError(e, "migrating user property others", false);
        } finally {
            advanceProgress();
        }
    }


    /**
     * Returns the key of a local row by _id, or null. The row's firebase_key column is tried
     * first; for cup sizes, a missing value falls back to cupKeys from this run. An id of -1 or a
     * null context or uri returns null without a query. A failed query is reported and also falls
     * through to the cupKeys lookup.
     */
    private String getFirebaseKey(Context context, Uri uri, int id) {
        String key = null;
        if (context == null || uri == null || id == -1) {
            return key;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    BaseColumns._ID + "=?",
                    new String[] { String.valueOf(id) },
                    BaseColumns._ID + " ASC LIMIT 1");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("firebase_key");
                // getColumnIndex returns -1 when the provider's result lacks the column, and the
                // key then stays null.
                if (columnIndex >= 0) {
                    key = ColumnConverters.nullableString(cursor.getString(columnIndex));
                }
            }
        } catch (Exception e) {
            reportError(e, "get firebase key from old db id", false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (key == null && HydrocoachContract.CupSizes.uri.equals(uri)) {
            key = cupKeys.get(id);
        }
        return key;
    }


    /**
     * looper and handler are written in onCreate and read from other threads, hence volatile.
     */
    private volatile Looper looper;
    private volatile MigrationHandler handler;
    /**
     * Written on the main thread in onStartCommand and onDestroy, and read by the worker and the
     * Task callbacks. Clearing it stops the upload chain.
     */
    private volatile boolean running = false;
    /**
     * Maps a local cup _id to the push key made in migrateCupSizes. It is filled on the worker
     * thread and read later in the same run.
     */
    private final HashMap<Integer, String> cupKeys = new HashMap<>();
    private SQLiteDatabase database = null;
    /**
     * Built in runMigration and used up from the front by the upload chain; onDestroy clears it.
     */
    private MigrationBatch batch;
    private int progress = 0;
    long uploadStartedAt;
    private int processedCount = 0;
    /**
     * Starts at 100 so advanceProgress cannot divide by zero before updateProgress sets the real
     * total.
     */
    private int totalCount = 100;
    private int migratedCount;
    private int pendingCount;
    private int unitTypeId;
    private long startedAt;
    private long countedAt;
    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Builder progressBuilder;
    private LegacyPreferences legacyPrefs;

    /**
     * Sets both counters outright and always reposts, even when the percentage is unchanged.
     * Integer division truncates: 2 of 3 gives 66.
     */
    private void updateProgress(int processedCount, int totalCount) {
        this.processedCount = processedCount;
        this.totalCount = totalCount;
        this.progress = this.processedCount * 100 / this.totalCount;

        progressBuilder.setProgress(100, this.progress, false);
        notificationManager.notify(6, progressBuilder.build());

        Intent intent = new Intent();
        intent.setAction("v4.migrate.set.progress");
        intent.putExtra("progress", this.progress);
        intent.putExtra("max.progress", 100);
        intent.putExtra("indeterminate.progress", false);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    /**
     * Adds one step and reposts only when the whole percentage changes. Example: with a total of
     * 1000 starting from 0, steps 1 to 9 stay at 0 percent and post nothing, and step 10 posts 1.
     */
    private void advanceProgress() {
        processedCount += 1;
        int oldProgress = progress;

        progress = processedCount * 100 / totalCount;
        if (oldProgress == progress) {
            // skip when the percentage did not change
            return;
        }

        progressBuilder.setProgress(100, progress, false);
        notificationManager.notify(6, progressBuilder.build());

        Intent intent = new Intent();
        intent.setAction("v4.migrate.set.progress");
        intent.putExtra("progress", progress);
        intent.putExtra("max.progress", 100);
        intent.putExtra("indeterminate.progress", false);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    /**
     * Used while uploading, when no step count applies. It leaves progress as it is, so a later
     * advanceProgress would post the determinate bar again.
     */
    private void showIndeterminateProgress() {
        progressBuilder.setProgress(0, 0, true);
        notificationManager.notify(6, progressBuilder.build());

        Intent intent = new Intent();
        intent.setAction("v4.migrate.set.progress");
        intent.putExtra("progress", 0);
        intent.putExtra("max.progress", 0);
        intent.putExtra("indeterminate.progress", true);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }


    /**
     * Reports every error and records it in analytics. Only failMigration=true broadcasts the
     * error with its label and stops the service; other callers keep going after logging. A null
     * exception or empty label is replaced, so reporting always has both.
     */
    private void reportError(Exception e, String defLog, boolean failMigration) {
        if (e == null) {
            e = new RuntimeException("V4MigrationService basic error");
        }
        if (TextUtils.isEmpty(defLog)) {
            defLog = "basic error in migration";
        }

        ErrorReporter.report("V4MigrationService - error - " + defLog);
        ErrorReporter.report(e);
        AnalyticsTracker.get(getApplicationContext()).recordError(defLog);
        if (failMigration) {
            Intent intent = new Intent();
            intent.setAction("v4.migrate.error");
            intent.putExtra("error", defLog);
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(intent);

            stopSelf();
        }
    }
}
