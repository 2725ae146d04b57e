/*
 * Builds and posts a Samsung Health tracker tile that shows either a login prompt or today's drink
 * total, and answers the SDK's tracker lifecycle callbacks. The subscribe and tile-request
 * callbacks do not post anything themselves. They start SamsungHealthTrackerUpdateService, which
 * reads user data and then calls updateTile. updateTile lazily creates the shared
 * TrackerTileManager, builds one of the two tile layouts, sets the icon and posts it. All tile
 * text is cut to fixed lengths before posting.
 */
package com.valrato.water.alarm.connections.samsunghealth.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.share.util.DrinkFormatter;
import com.valrato.water.alarm.share.util.Logger;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.util.ErrorReporter;
import com.valrato.water.alarm.util.SnackbarUtils;
import com.samsung.android.sdk.shealth.Shealth;
import com.samsung.android.sdk.shealth.tracker.TrackerEventListener;
import com.samsung.android.sdk.shealth.tracker.TrackerTile;
import com.samsung.android.sdk.shealth.tracker.TrackerTileManager;

public class SamsungHealthTracker
  implements TrackerEventListener
{
  private static final String TAG = "SamsungHealthTracker22";
  public static final String TILE_ID = "hydrocoach_tile";
  /**
   * Created lazily by initTileManager and reused afterwards; it stays null when the SDK manager
   * cannot be created, and updateTile then posts nothing.
   */
  private TrackerTileManager mTrackerTileManager = null;
  
  /**
   * Leaves the manager null; it is created later by onCreate or updateTile through
   * initTileManager.
   */
  public SamsungHealthTracker() {}
  
  public SamsungHealthTracker(Context context)
  {
    Logger.info("SamsungHealthTracker22", "MyTracker()");
    initTileManager(context);
  }
  
  /**
   * Returns true at once when a manager already exists. Otherwise it tries a direct construction,
   * and on IllegalArgumentException it runs one retry after initializing Shealth. Any exception in
   * that retry leaves the field null and gives false.
   */
  private boolean initTileManager(Context context)
  {
    boolean result = true;
    if (mTrackerTileManager != null) {
      return true;
    }
    try
    {
      mTrackerTileManager = new TrackerTileManager(context);
    }
    catch (IllegalArgumentException e)
    {
      mTrackerTileManager = null;
      Logger.error("SamsungHealthTracker22", "error creating TrackerTileManager ", e);
    }
    // Fall back to initializing the SDK first and then retrying
    if (mTrackerTileManager == null) {
      try
      {
        new Shealth().initialize(context);
        mTrackerTileManager = new TrackerTileManager(context);
      }
      catch (Exception e)
      {
        mTrackerTileManager = null;
        Logger.error("SamsungHealthTracker22", "failed to init tile manager", e);
      }
    }
    if (mTrackerTileManager == null) {
      result = false;
    }
    return result;
  }
  
  /**
   * Login tile uses template 0 with the app name as title. Both the content tap and the button
   * open the main activity through createContentIntent with 40, and the button label is cut to 14
   * characters.
   */
  private TrackerTile buildLoginTile(Context context, String trackerId, String tileId)
  {
    TrackerTile tile = new TrackerTile(context, trackerId, tileId, 0);
    return tile.setTitle(R.string.app_name).setContentIntent(0, MainActivity.createContentIntent(context, 40)).setButtonIntent(optimizeTextLength(context.getString(R.string.logon_login_button), 14), 0, MainActivity.createContentIntent(context, 40)).setContentColor(SnackbarUtils.resolveColor(context, R.attr.hc_accent, R.color.hc_light_accent));
  }
  
  /**
   * Data tile uses template 2. The amount is formatted without fractions, then the value is cut to
   * 7 characters and the unit label to 5, so "12345678" would show as "1234567".
   */
  private TrackerTile buildTile(Context context, String trackerId, String tileId, long amount, int unit)
  {
    DrinkFormatter formatter = DrinkFormatter.forUnit(unit).setFractional(false);
    String value = formatter.format(amount);
    String unitLabel = formatter.getUnitLabel();
    TrackerTile tile = new TrackerTile(context, trackerId, tileId, 2);
    // Uses the "today" title only when it is non-empty and at most 15 characters; otherwise the
    // app name is the title.
    int titleRes = optimizeTitleText(context, R.string.date_formatted_today);
    return tile.setTitle(titleRes).setContentValue(optimizeTextLength(value, 7)).setContentUnit(optimizeTextLength(unitLabel, 5)).setButtonIntent(optimizeTextLength(context.getString(R.string.diary_button_add_drink), 14), 0, MainActivity.createAddDrinkIntent(context, 40)).setContentIntent(0, MainActivity.createContentIntent(context, 40)).setContentColor(SnackbarUtils.resolveColor(context, R.attr.hc_accent, R.color.hc_light_accent));
  }
  
  /**
   * Null or empty text gives "". Otherwise it returns the first maxLength characters, and Math.min
   * keeps shorter text whole instead of overrunning, e.g. a 15-character label with 14 loses its
   * last character.
   */
  private static String optimizeTextLength(String text, int maxLength)
  {
    if (TextUtils.isEmpty(text)) {
      return "";
    }
    return text.substring(0, Math.min(text.length(), maxLength));
  }
  
  /**
   * Returns a resource id rather than the text, because setTitle takes the id.
   */
  private static int optimizeTitleText(Context context, int titleRes)
  {
    String title = context.getString(titleRes);
    if ((!TextUtils.isEmpty(title)) && (title.length() <= 15)) {
      return titleRes;
    }
    return R.string.app_name;
  }
  
  @Override
  public void onCreate(Context context, String trackerId)
  {
    Logger.info("SamsungHealthTracker22", "onCreate(" + trackerId + ")");
    initTileManager(context);
  }
  
  @Override
  public void onPaused(Context context, String trackerId)
  {
    Logger.info("SamsungHealthTracker22", "onPaused(" + trackerId + ")");
  }
  
  @Override
  public void onSubscribed(Context context, String trackerId)
  {
    Logger.info("SamsungHealthTracker22", "onSubscribed(" + trackerId + ")");
    Logger.info("SamsungHealthTracker22", "onSubscribed - update health tracker");
    // Refresh happens asynchronously in the update service, which passes the default tile id.
    SamsungHealthTrackerUpdateService.update(context, trackerId, "hydrocoach_tile");
  }
  
  @Override
  public void onTileRemoved(Context context, String trackerId, String tileId)
  {
    Logger.info("SamsungHealthTracker22", "onTileRemoved(" + trackerId + ", " + tileId + ")");
  }
  
  @Override
  public void onTileRequested(Context context, String trackerId, String tileId)
  {
    Logger.info("SamsungHealthTracker22", "onTileRequested(" + trackerId + ", " + tileId + ")");
    Logger.info("SamsungHealthTracker22", "onTileRequested - update health tracker");
    // Passes the default tile id to the update service rather than the tileId argument.
    SamsungHealthTrackerUpdateService.update(context, trackerId, "hydrocoach_tile");
  }
  
  @Override
  public void onUnsubscribed(Context context, String trackerId)
  {
    Logger.info("SamsungHealthTracker22", "onUnsubscribed(" + trackerId + ")");
  }
  
  /**
   * Returns silently when context is null, trackerId is empty, the manager cannot be obtained, or
   * a data tile is asked for with unit -1. The -1 unit is the value sent alongside a login tile.
   * An empty tileId falls back to the default.
   */
  public void updateTile(Context context, String trackerId, String tileId, boolean showLogin, long amount, int unit)
  {
    if ((context == null) || (TextUtils.isEmpty(trackerId)) || ((!showLogin) && (unit == -1)) || (!initTileManager(context))) {
      return;
    }
    if (TextUtils.isEmpty(tileId)) {
      tileId = "hydrocoach_tile";
    }
    TrackerTile tile;
    if (showLogin) {
      tile = buildLoginTile(context, trackerId, tileId);
    } else {
      tile = buildTile(context, trackerId, tileId, amount, unit);
    }
    // An icon failure is logged and reported, but the tile is still posted without it.
    try
    {
      tile.setIcon(R.drawable.ic_launcher_30dp);
    }
    catch (Exception e)
    {
      Logger.error("SamsungHealthTracker22", "failed to set icon for trackerId: " + trackerId + ", tileId: " + tileId, e);
      ErrorReporter.report(e);
    }
    // Post failures are caught and reported so an SDK error does not crash the calling service.
    try
    {
      mTrackerTileManager.post(tile);
    }
    catch (Exception e)
    {
      Logger.error("SamsungHealthTracker22", "failed to post tracker tile for trackerId: " + trackerId + ", tileId: " + tileId, e);
      ErrorReporter.report(e);
    }
  }
}
