/*
 * Serves the app's local SQLite tables through content URIs: a static UriMatcher turns each URI
 * into an integer route code, the two getSelectionBuilder overloads turn that code into a table
 * plus WHERE clauses, and query, insert, update and delete run the resulting SelectionBuilder
 * against the shared DatabaseHelper. Deletes mark rows is_deleted=1 unless the URI asks for a hard
 * delete, and some routes always remove rows outright. After a write, notifyAndSync notifies
 * observers and, for the drink_logs and cup_sizes collections, can ask the sync framework for an
 * upload; flags carried on the URI can suppress either. The helper and context live in static
 * fields set by onCreate, and the static initDatabase relies on the context stored there.
 */
package com.valrato.water.alarm.obsolete.provider;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.valrato.water.alarm.obsolete.data.DatabaseUpgrades;
import com.valrato.water.alarm.obsolete.data.SyncPrefs;
import com.valrato.water.alarm.share.util.DateUtils;
import com.valrato.water.alarm.share.util.WearIds;
import com.valrato.water.alarm.util.AutoSync;
import com.valrato.water.alarm.util.ErrorReporter;
import com.valrato.water.alarm.util.LogUtils;
import com.valrato.water.alarm.util.SelectionBuilder;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Legacy content provider for the local SQLite data.
 * Local changes notify observers and may request an upload sync for the account.
 */
@Deprecated
public class HydrocoachProvider extends ContentProvider {
    private static final String TAG = LogUtils.makeLogTag(HydrocoachProvider.class);
    /**
     * Captured in onCreate and reused by the static initDatabase and by insert, update, delete and
     * notifyAndSync; it stays null until the provider is created.
     */
    private static Context appContext = null;


    /**
     * Shared helper for every operation. query returns null while it is null, insert and update
     * create it on demand through initDatabase, and resetDatabase swaps it for a fresh instance.
     */
    private static DatabaseHelper database = null;

    /**
     * Built once when the class loads. Every route code used by the switches below comes from
     * here. Apart from the whole-database delete, an unregistered URI matches UriMatcher.NO_MATCH
     * and ends in UnsupportedOperationException in every method.
     */
    private static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        final String authority = "com.valrato.water.alarm";

        matcher.addURI(authority, "cup_sizes", 100);
        matcher.addURI(authority, "cup_sizes/*", 102);

        matcher.addURI(authority, "drink_logs", 200);
        matcher.addURI(authority, "drink_logs/between/*/*", 201);
        matcher.addURI(authority, "drink_logs/day/*", 202);
        matcher.addURI(authority, "drink_logs/*", 204);
        matcher.addURI(authority, "drink_logs/between/*/*/group", 207);

        matcher.addURI(authority, "reminding_times", 300);
        matcher.addURI(authority, "reminding_times/*", 302);

        matcher.addURI(authority, "sport_logs", 400);
        matcher.addURI(authority, "sport_logs/between/*/*", 401);
        matcher.addURI(authority, "sport_logs/*", 403);

        matcher.addURI(authority, "sport_hydrations", 500);
        matcher.addURI(authority, "sport_hydrations/*", 502);

        matcher.addURI(authority, "target_amounts", 600);
        matcher.addURI(authority, "target_amounts/between/*/*", 602);
        matcher.addURI(authority, "target_amounts/day/*", 603);
        matcher.addURI(authority, "target_amounts/*", 601);

        matcher.addURI(authority, "weather", 700);
        matcher.addURI(authority, "weather/between/*/*", 702);
        matcher.addURI(authority, "weather/day/*", 703);
        matcher.addURI(authority, "weather/*", 701);

        matcher.addURI(authority, "lifestyles", 800);
        matcher.addURI(authority, "lifestyles/between/*/*", 802);
        matcher.addURI(authority, "lifestyles/day/*", 803);
        matcher.addURI(authority, "lifestyles/*", 801);

        matcher.addURI(authority, "weights", 900);
        matcher.addURI(authority, "weights/between/*/*", 902);
        matcher.addURI(authority, "weights/day/*", 903);
        matcher.addURI(authority, "weights/*", 901);

        matcher.addURI(authority, "daily_targets/between/*/*", 1001);
        matcher.addURI(authority, "daily_targets/day/*", 1000);

        matcher.addURI(authority, "blog_posts", 1100);
        // Segments 2 and 3 become the SQL LIMIT in query, and segment 4 becomes the language
        // filter in the two-argument getSelectionBuilder.
        matcher.addURI(authority, "blog_posts/paginator/*/*/*", 1102);
        matcher.addURI(authority, "blog_posts/*", 1101);

        // For updating database schema
        matcher.addURI(authority, "upgrade_ver_intake_bug", 1200);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        appContext = getContext();
        // Returning false here leaves database null, so query returns null until insert or update
        // runs initDatabase.
        if (!SyncPrefs.init(appContext)) {
            return false;
        }
        database = DatabaseHelper.getInstance(appContext);
        return true;
    }

    /**
     * The current helper is closed before DatabaseHelper.reset rebuilds the storage for the given
     * account. A new instance is then fetched so that later calls never touch the closed one.
     */
    private void resetDatabase(String accountName) {
        database.close();
        DatabaseHelper.reset(getContext(), accountName);
        database = DatabaseHelper.getInstance(getContext());
    }

    /**
     * Collection, range and paginator routes report a dir type. Id routes, the day routes of
     * target_amounts, weather, lifestyles and weights, and the daily target day route report an
     * item type, which matches query limiting those day routes to one row. The drink log day route
     * 202 stays a dir type because query applies no limit to it.
     */
    @Override
    public String getType(Uri uri) {
        final int match = URI_MATCHER.match(uri);
        switch (match) {
//        Cup size
        case 100:
            return "vnd.android.cursor.dir/vnd.hydrocoach.cup_size";
        case 102:
            return "vnd.android.cursor.item/vnd.hydrocoach.cup_size";

//        Drink Log
        case 200:
        case 201:
        case 202:
        case 207:
            return "vnd.android.cursor.dir/vnd.hydrocoach.drink_log";
        case 204:
            return "vnd.android.cursor.item/vnd.hydrocoach.drink_log";

//        Reminding Time
        case 300:
            return "vnd.android.cursor.dir/vnd.hydrocoach.reminding_time";
        case 302:
            return "vnd.android.cursor.item/vnd.hydrocoach.reminding_time";

//        Sport History
        case 400:
        case 401:
            return "vnd.android.cursor.dir/vnd.hydrocoach.sport_log";
        case 403:
            return "vnd.android.cursor.item/vnd.hydrocoach.sport_log";

//        Sport Hydration
        case 500:
            return "vnd.android.cursor.dir/vnd.hydrocoach.sport_hydration";
        case 502:
            return "vnd.android.cursor.item/vnd.hydrocoach.sport_hydration";

//        Target Amount
        case 600:
        case 602:
            return "vnd.android.cursor.dir/vnd.hydrocoach.target_amount";
        case 603:
        case 601:
            return "vnd.android.cursor.item/vnd.hydrocoach.target_amount";

//        Weather
        case 700:
        case 702:
            return "vnd.android.cursor.dir/vnd.hydrocoach.weather";
        case 703:
        case 701:
            return "vnd.android.cursor.item/vnd.hydrocoach.weather";

//        Lifestyle
        case 800:
        case 802:
            return "vnd.android.cursor.dir/vnd.hydrocoach.lifestyles";
        case 803:
        case 801:
            return "vnd.android.cursor.item/vnd.hydrocoach.lifestyles";

//        Weight
        case 900:
        case 902:
            return "vnd.android.cursor.dir/vnd.hydrocoach.weight";
        case 903:
        case 901:
            return "vnd.android.cursor.item/vnd.hydrocoach.weight";

//        Daily Target
        case 1001:
            return "vnd.android.cursor.dir/vnd.hydrocoach.daily_targets";
        case 1000:
            return "vnd.android.cursor.item/vnd.hydrocoach.daily_targets";

//        Blog Post
        case 1100:
            return "vnd.android.cursor.dir/vnd.hydrocoach.blog_post";
        case 1102:
            return "vnd.android.cursor.dir/vnd.hydrocoach.blog_post";
        case 1101:
            return "vnd.android.cursor.item/vnd.hydrocoach.blog_post";

//        Schema upgrade
        case 1200:
            // The schema-upgrade route has no table of its own and reports the drink log item
            // type.
            return "vnd.android.cursor.item/vnd.hydrocoach.drink_log";

        default:
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Reads go to the readable database. If the helper was never created, this returns null
     * instead of initialising it the way insert and update do.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (HydrocoachProvider.database == null) {
            return null;
        }
        final SQLiteDatabase db = HydrocoachProvider.database.getReadableDatabase();
        final int match = URI_MATCHER.match(uri);

        switch (match) {
            // For the drink log range and day routes, the route's date bounds are built first and
            // the caller's selection and arguments are added alongside them.
            case 201:
            case 202:
                return getSelectionBuilder(uri, match).where(selection, selectionArgs)
                        .query(db, projection, sortOrder);
            case 207:
                // The weekday grouping route ignores the caller's selection. It passes the
                // DayOfWeek name to SelectionBuilder together with the caller's sortOrder, and
                // sets no limit.
                return getSelectionBuilder(uri, match).query(db, projection, "DayOfWeek", null, sortOrder, null);
            case 401: {
                return getSelectionBuilder(uri, match).where(selection, selectionArgs)
                        .query(db, projection, sortOrder);
            }
            case 1102: {
                final SelectionBuilder selectionBuilder = getSelectionBuilder(uri, match);
                List<String> segments = uri.getPathSegments();
                // SQLite reads a LIMIT of the form a,b as offset a and count b. So
                // blog_posts/paginator/20/10/en returns at most ten rows with language en,
                // starting at the twenty-first row in the caller's sortOrder.
                final String limit = segments.get(2) + "," + segments.get(3);
                return selectionBuilder.query(db, projection, null, null, sortOrder, limit);
            }
            // The range and day routes of these four tables, and both daily target routes, ignore
            // the caller's selection and return at most one row. Every matching row passes the
            // WHERE clauses, so which row comes back depends on the caller's sortOrder.
            case 602:
            case 603:
                return getSelectionBuilder(uri, match).query(db, projection, null, null, sortOrder, "1");
            case 802:
            case 803:
                return getSelectionBuilder(uri, match).query(db, projection, null, null, sortOrder, "1");
            case 702:
            case 703:
                return getSelectionBuilder(uri, match).query(db, projection, null, null, sortOrder, "1");
            case 902:
            case 903:
                return getSelectionBuilder(uri, match).query(db, projection, null, null, sortOrder, "1");
            // For daily targets the single row comes from the four-table cross join, so its
            // columns mix one row from each of target_amounts, weights, lifestyles and weather.
            case 1001:
            case 1000:
                return getSelectionBuilder(uri, match).query(db, projection, null, null, sortOrder, "1");
            // Collection and single-id routes add the caller's selection on top of the route's
            // table or id filter. Codes that getSelectionBuilder(Uri) does not list throw from
            // there.
            default: {
                return getSelectionBuilder(uri).where(selection, selectionArgs)
                        .query(db, projection, sortOrder);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // values must be non-null, because it is logged before anything else runs.
        LogUtils.trace(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

        // Writes create the helper on demand, so an insert can still proceed after onCreate
        // returned false.
        if (HydrocoachProvider.database == null) {
            initDatabase();
        }

        final SQLiteDatabase db = HydrocoachProvider.database.getWritableDatabase();
        final int match = URI_MATCHER.match(uri);

        // requestSync here controls the upload sync request, not the observer notification.
        // noNotify controls the observer notification.
        boolean requestSync = !HydrocoachContract.skipsSync(uri);
        boolean noNotify = HydrocoachContract.skipsNotify(uri);
        HydrocoachContract.skipsShealthSync(uri);
        HydrocoachContract.skipsFitbitSync(uri);
        boolean noAutoSync = HydrocoachContract.skipsAutoSync(uri);

        switch (match) {
            case 200: {
                // New drink logs start with shealth_sync_state 1 unless the caller supplies a
                // state.
                if (!values.containsKey("shealth_sync_state")) {
                    values.put("shealth_sync_state", 1);
                }
                // A wear_id is ensured only when the URI allows auto-sync and AutoSync.trigger
                // returns true. A null or -1 wear_id counts as absent and is replaced with a fresh
                // WearIds.create() value, while any other value from the caller is kept.
                if (!noAutoSync && AutoSync.trigger(appContext)) {
                    //noinspection ConstantConditions
                    if (values.containsKey("wear_id")) {
                        final Long wearId = values.getAsLong("wear_id");
                        if (wearId == null || wearId == -1) {
                            values.remove("wear_id");
                        }
                    }
                    if (!values.containsKey("wear_id")) {
                        values.put("wear_id", WearIds.create());
                    }
                }
                // insertOrThrow raises SQLException instead of returning -1, so the URI returned
                // below always carries a real row id.
                final long recordId = db.insertOrThrow("drink_logs", null, values);
                if (!noAutoSync) {
                    AutoSync.trigger(appContext);
                }
                notifyAndSync(uri, requestSync, noNotify);
                return HydrocoachContract.DrinkLogs.buildUri(String.valueOf(recordId));
            }

            // Cup sizes are upserted. An explicit _id names the row to update. Otherwise a row
            // with the same amount, units, cup type, theme, color, title, hydration factor and
            // maximum amounts is looked up and reused. A new row is inserted only when no row was
            // updated. For example, values without _id that match an existing row 7 update row 7
            // and return cup_sizes/7.
            case 100: {
                final long now = System.currentTimeMillis();
                long recordId;
                if (values.containsKey("_id")) {
                    recordId = values.getAsInteger("_id");
                } else {
                    recordId = -1;
                }
                // _id is removed so it is never written as a column; from here on the id lives
                // only in recordId.
                values.remove("_id");
                //Find existing entry
                if (recordId == -1) {
                    Cursor c = null;
                    try {
                        // The lookup goes through this provider's own query. Any exception there
                        // is swallowed, so the update-or-insert steps below still run with
                        // recordId at -1.
                        c = query(HydrocoachContract.CupSizes.CONTENT_URI, new String[] {"_id"},
                                "amount=? AND unit_type_id=? AND cup_type_id=? AND cup_theme_id=? AND color=? AND title=? AND hydration_factor=? AND max_amount_floz=? AND max_amount_ml=?",
                                new String[] {
                                        String.valueOf(values.getAsInteger("amount")),
                                        String.valueOf(values.getAsInteger("unit_type_id")),
                                        String.valueOf(values.getAsInteger("cup_type_id")),
                                        String.valueOf(values.getAsInteger("cup_theme_id")),
                                        String.valueOf(values.getAsInteger("color")),
                                        values.getAsString("title"),
                                        String.valueOf(values.getAsInteger("hydration_factor")),
                                        String.valueOf(values.getAsInteger("max_amount_floz")),
                                        String.valueOf(values.getAsInteger("max_amount_ml"))
                                }, null);
                        if (c != null && c.getCount() > 0) {
                            if (c.moveToFirst()) {
                                recordId = c.getInt(0);
                            }
                        }
                    } catch (final Exception ignored) {
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
                // These defaults serve the update path: the current time as client_updated_at and
                // a not-deleted flag, unless the caller set them.
                if (!values.containsKey("client_updated_at")) {
                    values.put("client_updated_at", now);
                }
                if (!values.containsKey("is_deleted")) {
                    values.put("is_deleted", false);
                }

                int count = 0;
                if (recordId != -1) {
                    count = db.update("cup_sizes", values,
                            "_id=?",
                            new String[] {String.valueOf(recordId)});
                }
                // count stays 0 when there was no id or the update matched no row. The inserted
                // row then gets client_created_at in place of client_updated_at, plus default
                // is_standard, use_count and is_favorit values.
                if (count <= 0) {
                    values.remove("client_updated_at");
                    if (!values.containsKey("client_created_at")) {
                        values.put("client_created_at", now);
                    }
                    if (!values.containsKey("is_standard")) {
                        values.put("is_standard", false);
                    }
                    if (!values.containsKey("use_count")) {
                        values.put("use_count", 0);
                    }
                    if (!values.containsKey("is_favorit")) {
                        values.put("is_favorit", false);
                    }
                    recordId = db.insertOrThrow("cup_sizes", null, values);
                }
                if (!noAutoSync) {
                    AutoSync.trigger(appContext);
                }
                notifyAndSync(uri, requestSync, noNotify);
                return HydrocoachContract.CupSizes.buildUri(String.valueOf(recordId));
            }

            // Target amounts are plain inserts that also trigger auto-sync unless the URI skips
            // it. Weather, lifestyles, weights and blog posts below only insert and notify.
            case 600: {
                final long recordId = db.insertOrThrow("target_amounts", null, values);
                notifyAndSync(uri, requestSync, noNotify);
                if (!noAutoSync) {
                    AutoSync.trigger(appContext);
                }
                return HydrocoachContract.TargetAmounts.buildUri(String.valueOf(recordId));
            }

            case 700: {
                final long recordId = db.insertOrThrow("weather", null, values);
                notifyAndSync(uri, requestSync, noNotify);
                return HydrocoachContract.Weather.buildUri(String.valueOf(recordId));
            }

            case 800: {
                final long recordId = db.insertOrThrow("lifestyles", null, values);
                notifyAndSync(uri, requestSync, noNotify);
                return HydrocoachContract.Lifestyles.buildUri(String.valueOf(recordId));
            }

            case 900: {
                final long recordId = db.insertOrThrow("weights", null, values);
                notifyAndSync(uri, requestSync, noNotify);
                return HydrocoachContract.Weights.buildUri(String.valueOf(recordId));
            }

            case 1100: {
                final long recordId = db.insertOrThrow("blog_posts", null, values);
                notifyAndSync(uri, requestSync, noNotify);
                return HydrocoachContract.BlogPosts.buildUri(String.valueOf(recordId));
            }

            // Routes without an insert branch throw here, including id, range and day routes and
            // the reminding, sport and daily target routes.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // As in insert, values must be non-null because it is logged first.
        LogUtils.trace(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");

        if (HydrocoachProvider.database == null) {
            initDatabase();
        }

        final SQLiteDatabase db = HydrocoachProvider.database.getWritableDatabase();
        // The builder is created before the switch, so a route unknown to getSelectionBuilder(Uri)
        // throws here before reaching any branch. For the upgrade route the builder is null and is
        // not used.
        final SelectionBuilder builder = getSelectionBuilder(uri);

        // An update requests an upload only when the URI skips neither sync in general nor sync on
        // update.
        boolean requestSync = !HydrocoachContract.skipsSync(uri) && !HydrocoachContract.skipsSyncOnUpdate(uri);
        boolean noNotify = HydrocoachContract.skipsNotify(uri);
        boolean noShealthSync = HydrocoachContract.skipsShealthSync(uri);
        boolean noFitbitSync = HydrocoachContract.skipsFitbitSync(uri);
        boolean noAutoSync = HydrocoachContract.skipsAutoSync(uri);

        int count = 0;
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            // Drink log updates reset shealth_sync_state unless the URI opts out. When is_deleted
            // is absent or not positive, the state becomes 3 unless the caller passed 2 or 4. When
            // is_deleted is positive, it becomes 5 unless the caller passed 6. For example,
            // {is_deleted: 1, shealth_sync_state: 2} is stored with 5, while {amount: 250} gains
            // shealth_sync_state 3.
            case 200: {
                if (!noShealthSync && values.containsKey("is_deleted")) {
                    if (values.getAsInteger("is_deleted").intValue() <= 0) {
                        if (values.containsKey("shealth_sync_state")) {
                            if (values.getAsInteger("shealth_sync_state").intValue() != 2 && values.getAsInteger("shealth_sync_state").intValue() != 4) {
                                values.put("shealth_sync_state", 3);
                            }
                        } else {
                            values.put("shealth_sync_state", 3);
                        }
                    } else {
                        if (values.containsKey("shealth_sync_state")) {
                            if (values.getAsInteger("shealth_sync_state").intValue() != 6) {
                                values.put("shealth_sync_state", 5);
                            }
                        } else {
                            values.put("shealth_sync_state", 5);
                        }
                    }
                } else if (!noShealthSync) {
                    if (values.containsKey("shealth_sync_state")) {
                        if (values.getAsInteger("shealth_sync_state").intValue() != 2 && values.getAsInteger("shealth_sync_state").intValue() != 4) {
                            values.put("shealth_sync_state", 3);
                        }
                    } else {
                        values.put("shealth_sync_state", 3);
                    }
                }

                // The same rule is applied separately to fitbit_sync_state, controlled by its own
                // URI flag.
                if (!noFitbitSync && values.containsKey("is_deleted")) {
                    if (values.getAsInteger("is_deleted").intValue() <= 0) {
                        if (values.containsKey("fitbit_sync_state")) {
                            if (values.getAsInteger("fitbit_sync_state").intValue() != 2 && values.getAsInteger("fitbit_sync_state").intValue() != 4) {
                                values.put("fitbit_sync_state", 3);
                            }
                        } else {
                            values.put("fitbit_sync_state", 3);
                        }
                    } else {
                        if (values.containsKey("fitbit_sync_state")) {
                            if (values.getAsInteger("fitbit_sync_state").intValue() != 6) {
                                values.put("fitbit_sync_state", 5);
                            }
                        } else {
                            values.put("fitbit_sync_state", 5);
                        }
                    }
                } else if (!noFitbitSync) {
                    if (values.containsKey("fitbit_sync_state")) {
                        if (values.getAsInteger("fitbit_sync_state").intValue() != 2 && values.getAsInteger("fitbit_sync_state").intValue() != 4) {
                            values.put("fitbit_sync_state", 3);
                        }
                    } else {
                        values.put("fitbit_sync_state", 3);
                    }
                }

                if (!noAutoSync && AutoSync.trigger(appContext)) {
                    //noinspection ConstantConditions
                    if (values.containsKey("intake_date_time")) {
                        Cursor c = null;
                        try {
                            c = builder.where(selection, selectionArgs).query(db, new String[] {"intake_date_time"}, null);
                            if (c != null && c.moveToFirst()) {
                                c.getLong(0);
                            }
                        } catch (final Exception e) {
                            LogUtils.log(TAG, "failed to get old sumIntake time", e);
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                }

                // The route's filter and the caller's selection are combined. Auto-sync fires only
                // when at least one row changed.
                count = builder.where(selection, selectionArgs).update(db, values);
                if (count > 0 && !noAutoSync) {
                    AutoSync.trigger(appContext);

                }
                break;
            }

            case 100:
            case 600: {
                count = builder.where(selection, selectionArgs).update(db, values);
                if (count > 0 && !noAutoSync) {
                    AutoSync.trigger(appContext);
                }
                break;
            }

            // The schema upgrade runs inside its own transaction. On success it returns 1. On any
            // exception the transaction ends without being marked successful, so the changes roll
            // back, the error is reported and 0 is returned. Both paths return before the
            // notification at the end, so observers are not told.
            case 1200: {
                db.beginTransaction();
                try {
                    DatabaseUpgrades.upgradeTo12(db);
                    db.setTransactionSuccessful();
                } catch (final Exception e) {
                    ErrorReporter.log(Log.ERROR, TAG, "error migrating from 11 to 12");
                    ErrorReporter.log(Log.ERROR, TAG, e.getMessage());
                    ErrorReporter.report(e);
                    return 0;
                } finally {
                    db.endTransaction();
                }

                return 1;
            }

            // Other known routes update without auto-sync.
            default: {
                count = builder.where(selection, selectionArgs).update(db, values);
                break;
            }
        }

        // Observers hear about an update only when a row actually changed.
        if (count > 0) {
            notifyAndSync(uri, requestSync, noNotify);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtils.trace(TAG, "delete(uri=" + uri + ")");
        final int count;
        // Deleting the base content URI wipes the whole database for the current account by
        // swapping in a reset helper, and reports 1 whatever the row counts were.
        if (uri.equals(HydrocoachContract.BASE_CONTENT_URI)) {
            resetDatabase(SyncPrefs.getAccountName(getContext()));
            notifyAndSync(uri, false, true);
            return 1;
        } else {
            // Unlike insert and update, this path does not create the helper on demand.
            final SQLiteDatabase db = HydrocoachProvider.database.getWritableDatabase();
            final int match = URI_MATCHER.match(uri);
            SelectionBuilder builder = null;
            // getSelectionBuilder(Uri) does not know the drink log range route and would throw for
            // it, so that route builds its filter inside its own branch.
            if (match != 201) {
                builder = getSelectionBuilder(uri);
            }

            // Soft deletes write these values instead of removing rows: is_deleted=1 and the
            // current time as client_updated_at.
            final ContentValues values = new ContentValues();
            values.put("is_deleted", 1);
            final long now = System.currentTimeMillis();
            values.put("client_updated_at", now);
            final boolean noAutoSync = HydrocoachContract.skipsAutoSync(uri);

            switch (match) {
                default: {
                    // The default branch also covers id routes such as drink_logs/5. There the
                    // hard-delete URI flag decides between removing rows and marking them deleted.
                    if (HydrocoachContract.isHardDelete(uri)) {
                        count = builder.where(selection, selectionArgs).delete(db);
                    } else {
                        count = builder.where(selection, selectionArgs).update(db, values);
                    }
                    break;
                }

                case 201: {
                    if (HydrocoachContract.isHardDelete(uri)) {
                        count = getSelectionBuilder(uri, match).where(selection, selectionArgs).delete(db);
                    } else {
                        count = getSelectionBuilder(uri, match).where(selection, selectionArgs).update(db, values);
                    }
                    if (count > 0 && !noAutoSync) {
                        AutoSync.trigger(appContext);
                    }
                    break;
                }

                // Whole-collection drink log deletes are always soft. They set both
                // shealth_sync_state and fitbit_sync_state to 5, the state update applies to rows
                // marked deleted.
                case 200: {
                    if (values.containsKey("shealth_sync_state")) {
                        if (values.getAsInteger("shealth_sync_state").intValue() != 6) {
                            values.put("shealth_sync_state", 5);
                        }
                    } else {
                        values.put("shealth_sync_state", 5);
                    }
                    if (values.containsKey("fitbit_sync_state")) {
                        if (values.getAsInteger("fitbit_sync_state").intValue() != 6) {
                            values.put("fitbit_sync_state", 5);
                        }
                    } else {
                        values.put("fitbit_sync_state", 5);
                    }
                    count = builder.where(selection, selectionArgs).update(db, values);
                    if (count > 0 && !noAutoSync) {
                        AutoSync.trigger(appContext);
                    }
                    break;
                }

                case 100:
                case 600: {
                    if (HydrocoachContract.isHardDelete(uri)) {
                        count = builder.where(selection, selectionArgs).delete(db);
                    } else {
                        count = builder.where(selection, selectionArgs).update(db, values);
                    }
                    if (count > 0 && !noAutoSync) {
                        AutoSync.trigger(appContext);
                    }
                    break;
                }

                // Blog posts are always removed outright, and notification and sync follow the URI
                // flags.
                case 1100: {
                    count = builder.where(selection, selectionArgs).delete(db);
                    notifyAndSync(uri, !HydrocoachContract.skipsSync(uri), HydrocoachContract.skipsNotify(uri));
                    break;
                }
            }

            // Every delete other than the full reset ends with an observer notification that never
            // requests an upload.
            notifyAndSync(uri, false, HydrocoachContract.skipsNotify(uri));
        }
        return count;
    }

    /**
     * requestSync asks for an upload sync and noNotify suppresses the observer notification; the
     * two are independent. With manual sync enabled, observers are still notified but no sync is
     * requested.
     */
    private void notifyAndSync(Uri uri, boolean requestSync, boolean noNotify) {
        // getContext can be null before the provider is attached, in which case nothing is
        // notified or synced.
        final Context context = getContext();
        if (context == null) {
            return;
        }

        if (!noNotify) {
            // syncToNetwork is false because any upload is requested explicitly below.
            context.getContentResolver().notifyChange(uri, null, false);
        }

        if (requestSync) {
            final boolean manualSync = SyncPrefs.isManualSync(context);
            if (manualSync) {
                return;
            }
            // Only the drink_logs and cup_sizes collection routes lead to a sync request. For any
            // other URI, requestSync has no effect beyond the manual-sync check.
            final int match = URI_MATCHER.match(uri);
            final Bundle bundle = new Bundle();
            // The request carries the upload extra plus a boolean flag named after the table being
            // uploaded.
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD, true);
            // The account is identified by the stored account name with the com.google account
            // type.
            final Account account = new Account(SyncPrefs.getAccountName(appContext), "com.google");
            if (match == 200) {
                bundle.putBoolean("drink_logs", true);
                LogUtils.log("sync", "sync requested for DRINK_LOGS");
                ContentResolver.requestSync(account, "com.valrato.water.alarm", bundle);
            } else if (match == 100) {
                bundle.putBoolean("cup_sizes", true);
                LogUtils.log("sync", "sync requested for CUP_SIZES");
                ContentResolver.requestSync(account, "com.valrato.water.alarm", bundle);
            }
        }
    }

    /**
     * Runs every operation inside one transaction on the shared database. Each operation calls
     * back into this provider's insert, update or delete and receives the results gathered so far,
     * so back references to earlier results work. If any operation throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = HydrocoachProvider.database.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numberOfOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numberOfOperations];
            for (int i = 0; i < numberOfOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Handles only whole-table and single-id routes; for id routes the contract class extracts the
     * id from the URI and it is bound as a parameter to _id. The upgrade route returns null
     * because it works on no single table. Every other code throws UnsupportedOperationException,
     * including range and day routes and the reminding, sport and hydration routes.
     */
    private SelectionBuilder getSelectionBuilder(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case 100: {
                return builder.table("cup_sizes");
            }

            case 102: {
                final String recordId = HydrocoachContract.CupSizes.getId(uri);
                return builder.table("cup_sizes").where("_id=?", recordId);
            }

            case 200: {
                return builder.table("drink_logs");
            }

            case 204: {
                final String recordId = HydrocoachContract.DrinkLogs.getId(uri);
                return builder.table("drink_logs").where("_id=?", recordId);
            }

            case 600: {
                return builder.table("target_amounts");
            }

            case 601: {
                final String recordId = HydrocoachContract.TargetAmounts.getId(uri);
                return builder.table("target_amounts").where("_id=?", recordId);
            }

            case 700: {
                return builder.table("weather");
            }

            case 701: {
                final String recordId = HydrocoachContract.Weather.getId(uri);
                return builder.table("weather").where("_id=?", recordId);
            }

            case 800: {
                return builder.table("lifestyles");
            }

            case 801: {
                final String recordId = HydrocoachContract.Lifestyles.getId(uri);
                return builder.table("lifestyles").where("_id=?", recordId);
            }

            case 900: {
                return builder.table("weights");
            }

            case 901: {
                final String recordId = HydrocoachContract.Weights.getId(uri);
                return builder.table("weights").where("_id=?", recordId);
            }

            case 1100: {
                return builder.table("blog_posts");
            }

            case 1101: {
                final String recordId = HydrocoachContract.BlogPosts.getId(uri);
                return builder.table("blog_posts").where("_id=?", recordId);
            }

            case 1200: {
                return null;
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
            }
        }
    }

    /**
     * Builds filters for range, day, grouping and paginator routes from path segments, which are
     * bound as strings so SQLite does the comparisons. Segment 0 is the table and segment 1 the
     * route word, so values start at index 2. For weights/between/100/200 the filter keeps rows
     * with client_created_at from 100 to 200 inclusive, excluding deleted ones.
     */
    private SelectionBuilder getSelectionBuilder(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case 201: {
                String fromDateTime;
                String toDateTime;
                final List<String> segments = uri.getPathSegments();
                fromDateTime = segments.get(2);
                toDateTime = segments.get(3);
                // Unlike the grouping route 207, this range keeps soft-deleted rows.
                return builder.table("drink_logs").where("intake_date_time >=? ", fromDateTime)
                        .where("intake_date_time <=? ", toDateTime);
            }

            case 202: {
                final String dayDateTime = uri.getPathSegments().get(2);
                // The path value must be a decimal long, or Long.valueOf throws
                // NumberFormatException. DateUtils widens it to the start and end of that day, so
                // any instant within the day selects the same rows.
                final long fromLongValue = DateUtils.startOfDay(Long.valueOf(dayDateTime));
                final long toLongValue = DateUtils.endOfDay(Long.valueOf(dayDateTime));
                return builder.table("drink_logs").where("intake_date_time>=?", String.valueOf(fromLongValue))
                        .where("intake_date_time<=?", String.valueOf(toLongValue));
            }

            case 207: {
                List<String> segments = uri.getPathSegments();
                String fromDateTime = segments.get(2);
                String toDateTime = segments.get(3);
                return builder.table("drink_logs")
                        .where("intake_date_time>=?", fromDateTime)
                        .where("intake_date_time<=?", toDateTime)
                        .where("is_deleted=?", "0");
            }

            case 602: {
                List<String> segments = uri.getPathSegments();
                String fromDateTime = segments.get(2);
                String toDateTime = segments.get(3);
                return builder.table("target_amounts")
                        .where("client_created_at>=?", fromDateTime)
                        .where("client_created_at<=?", toDateTime)
                        .where("is_deleted=?", "0");
            }

            // Day routes match every row created at or before the given instant, not only rows
            // from that day; query then keeps a single row.
            case 603: {
                List<String> segments = uri.getPathSegments();
                String dayDateTime = segments.get(2);
                return builder.table("target_amounts")
                        .where("client_created_at<=?", dayDateTime)
                        .where("is_deleted=?", "0");
            }

            case 702: {
                List<String> segments = uri.getPathSegments();
                String fromDateTime = segments.get(2);
                String toDateTime = segments.get(3);
                return builder.table("weather")
                        .where("client_created_at>=?", fromDateTime)
                        .where("client_created_at<=?", toDateTime)
                        .where("is_deleted=?", "0");
            }

            case 703: {
                List<String> segments = uri.getPathSegments();
                String dayDateTime = segments.get(2);
                return builder.table("weather")
                        .where("client_created_at<=?", dayDateTime)
                        .where("is_deleted=?", "0");
            }

            case 802: {
                List<String> segments = uri.getPathSegments();
                String fromDateTime = segments.get(2);
                String toDateTime = segments.get(3);
                return builder.table("lifestyles")
                        .where("client_created_at>=?", fromDateTime)
                        .where("client_created_at<=?", toDateTime)
                        .where("is_deleted=?", "0");
            }

            case 803: {
                List<String> segments = uri.getPathSegments();
                String dayDateTime = segments.get(2);
                return builder.table("lifestyles")
                        .where("client_created_at<=?", dayDateTime)
                        .where("is_deleted=?", "0");
            }

            case 902: {
                List<String> segments = uri.getPathSegments();
                String fromDateTime = segments.get(2);
                String toDateTime = segments.get(3);
                return builder.table("weights")
                        .where("client_created_at>=?", fromDateTime)
                        .where("client_created_at<=?", toDateTime)
                        .where("is_deleted=?", "0");
            }

            case 903: {
                List<String> segments = uri.getPathSegments();
                String dayDateTime = segments.get(2);
                return builder.table("weights")
                        .where("client_created_at<=?", dayDateTime)
                        .where("is_deleted=?", "0");
            }

            case 1001: {
                // All conditions are joined by AND, so a combined row appears only when each of
                // the four tables has a live row in the range.
                List<String> segments = uri.getPathSegments();
                String fromDateTime = segments.get(2);
                String toDateTime = segments.get(3);
                // The four tables are cross-joined. Because client_created_at and is_deleted exist
                // in several of them, every column is qualified with its table, as in the
                // single-day route below.
                return builder.table("target_amounts, weights, lifestyles, weather")
                        .where("target_amounts.client_created_at>=?", fromDateTime)
                        .where("target_amounts.client_created_at<=?", toDateTime)
                        .where("weights.client_created_at>=?", fromDateTime)
                        .where("weights.client_created_at<=?", toDateTime)
                        .where("lifestyles.client_created_at>=?", fromDateTime)
                        .where("lifestyles.client_created_at<=?", toDateTime)
                        .where("weather.client_created_at>=?", fromDateTime)
                        .where("weather.client_created_at<=?", toDateTime)
                        .where("target_amounts.is_deleted=?", "0")
                        .where("weights.is_deleted=?", "0")
                        .where("lifestyles.is_deleted=?", "0")
                        .where("weather.is_deleted=?", "0");
            }

            // The single-day daily target route applies the same at-or-before rule to each of the
            // four tables.
            case 1000: {
                List<String> segments = uri.getPathSegments();
                String dayDateTime = segments.get(2);
                return builder.table("target_amounts, weights, lifestyles, weather")
                        .where("target_amounts.client_created_at<=?", dayDateTime)
                        .where("weights.client_created_at<=?", dayDateTime)
                        .where("lifestyles.client_created_at<=?", dayDateTime)
                        .where("weather.client_created_at<=?", dayDateTime)
                        .where("target_amounts.is_deleted=?", "0")
                        .where("weights.is_deleted=?", "0")
                        .where("lifestyles.is_deleted=?", "0")
                        .where("weather.is_deleted=?", "0");
            }

            // Only the language comes from segment 4 here; query turns the offset and count in
            // segments 2 and 3 into a LIMIT.
            case 1102: {
                final List<String> segments = uri.getPathSegments();
                final String blogLanguage = segments.get(4);
                return builder.table("blog_posts")
                        .where("language=?", blogLanguage);
            }

            default:
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
        }
    }

    /**
     * No route serves files, so every call throws UnsupportedOperationException.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = URI_MATCHER.match(uri);
        switch (match) {
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Static, so it can prepare the database without a provider instance. It reuses the context
     * stored by onCreate and, unlike onCreate, ignores the result of SyncPrefs.init.
     */
    public static void initDatabase() {
        appContext = getAppContext();
        SyncPrefs.init(appContext);
        database = DatabaseHelper.getInstance(appContext);
    }

    /**
     * Returns the context captured in onCreate, or null before that.
     */
    public static Context getAppContext() {
        return appContext;
    }

}
