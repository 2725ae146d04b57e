/*
 * Background service that pushes the current user's state to the Samsung Health tile. update()
 * puts the tracker and tile ids into an intent and starts this service, as a foreground service on
 * API 26 and later. onCreate and onStartCommand both enter the foreground so the notification
 * appears promptly. onHandleIntent checks the ids, requires AchievementStore to be loaded, and
 * then posts either the login tile or today's total through SamsungHealthTracker.
 */
package com.valrato.water.alarm.connections.samsunghealth.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.store.AchievementStore;
import com.valrato.water.alarm.services.BaseDataService;
import com.valrato.water.alarm.share.util.Logger;
import com.valrato.water.alarm.util.ErrorReporter;
import com.valrato.water.alarm.util.IntentUtils;

public class SamsungHealthTrackerUpdateService
  extends BaseDataService
{
  private static final String TAG = "SamsungHealthTracker22";
  private static String EXTRA_TILE_ID = "samsung.tile.id";
  private static String EXTRA_TRACKER_ID = "samsung.tracker.id";
  
  public SamsungHealthTrackerUpdateService()
  {
    super("SamsungHealthTrackerUpdateService");
  }
  
  public static void update(Context context, String trackerId, String tileId)
  {
    Intent intent = new Intent(context, SamsungHealthTrackerUpdateService.class);
    intent.putExtra(EXTRA_TRACKER_ID, trackerId);
    intent.putExtra(EXTRA_TILE_ID, tileId);
    // From API 26 a background start must use startForegroundService, and the service must then
    // call startForeground soon; startForeground() below covers that.
    if (Build.VERSION.SDK_INT >= 26)
    {
      context.startForegroundService(intent);
      return;
    }
    context.startService(intent);
  }
  
  private void startForeground()
  {
    if (Build.VERSION.SDK_INT >= 26) {
      // The same notification id is used on every call, so repeated starts reuse one notification.
      startForeground(5, IntentUtils.buildForegroundNotification(getApplicationContext(), R.string.partner_app_name_shealth, R.string.logon_syncing_data, R.drawable.md_sync_white_24dp));
    }
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    startForeground();
    setup();
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Called again on every start command, because each startForegroundService call needs its own
    // startForeground.
    startForeground();
    return super.onStartCommand(intent, flags, startId);
  }
  
  @Override
  protected void onHandleIntent(Intent intent, int startId)
  {
    if (intent == null)
    {
      Logger.warn("SamsungHealthTracker22", "started SamsungHealthTrackerUpdateService without intent");
      return;
    }
    String trackerId = intent.getStringExtra(EXTRA_TRACKER_ID);
    if (TextUtils.isEmpty(trackerId))
    {
      Logger.warn("SamsungHealthTracker22", "started SamsungHealthTrackerUpdateService get empty tracker id");
      return;
    }
    // When the store is not loaded nothing is posted, so the tile keeps its previous content and
    // the case is reported.
    if (!AchievementStore.isLoaded())
    {
      Logger.warn("SamsungHealthTracker22", "started SamsungHealthTrackerUpdateService but DataHolder not loaded");
      ErrorReporter.report(new RuntimeException("SamsungHealthTrackerUpdateService DataHolder is not loaded."));
      return;
    }
    String tileId = intent.getStringExtra(EXTRA_TILE_ID);
    if (TextUtils.isEmpty(tileId)) {
      tileId = "hydrocoach_tile";
    }
    SamsungHealthTracker tracker = new SamsungHealthTracker(this);
    // A logged-out user gets the login tile. The unit -1 is accepted only because showLogin is
    // true.
    if (!AchievementStore.isLoggedIn())
    {
      tracker.updateTile(this, trackerId, tileId, true, 0L, -1);
      return;
    }
    // A logged-in user gets a data tile with today's total and the drink unit, both read from the
    // current user.
    tracker.updateTile(this, trackerId, tileId, false, AchievementStore.getCurrentUser().getTodayTotal(), AchievementStore.getCurrentUser().getDrinkUnit());
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
}
