package com.valrato.water.alarm.connections.samsunghealth.tracker;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.valrato.water.alarm.share.util.Logger;

/**
 * Entry point the Samsung Health SDK starts with its own tracker and tile id extras. It forwards
 * them to the update service, which does the work in the foreground.
 */
public final class SamsungHealthTrackerService extends IntentService
{
  
      private static final String TAG = "SamsungHealthTracker22";
      
  /**
   * Instantiating the object calls the super constructor to pass the object's name to the worker
   * thread.
   */
  public SamsungHealthTrackerService()
  {
    super("SamsungHealthTrackerService");
  }
  
  /**
   * This method is invoked on the worker thread with a request to process. Only one Intent is sent
   * at a time, but the method runs on the worker thread, so it doesn't block the UI.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null) {
      return;
    }
    String trackerId = intent.getStringExtra("com.samsung.android.sdk.shealth.intent.extra.TRACKER_ID");
    if (TextUtils.isEmpty(trackerId))
    {
      Logger.warn(TAG, "started SamsungHealthTrackerService get empty tracker id");
      return;
    }
    String tileId = intent.getStringExtra("com.samsung.android.sdk.shealth.intent.extra.TILE_ID");
    // Unlike the update service, a missing tile id here drops the request instead of using the
    // default tile.
    if (TextUtils.isEmpty(tileId))
    {
      Logger.warn(TAG, "started SamsungHealthTrackerService get empty tile id");
      return;
    }
    Logger.info(TAG, "SamsungHealthService - update health tracker");
    SamsungHealthTrackerUpdateService.update(this, trackerId, tileId);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
  
}
