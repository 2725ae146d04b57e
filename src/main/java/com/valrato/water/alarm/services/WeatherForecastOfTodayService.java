/*
 * Runs one background weather sync per start request as a foreground service. After entering the
 * foreground, onStartCommand requires the weather.action.sync action, a passed permission check,
 * an unrestricted device and no sync already running, stopping itself otherwise. The single
 * WeatherSync is reused; when it finishes, the callback logs a success or failure event,
 * reschedules all reminders if asked, and stops the service with the startId carried in its tag.
 */
package com.valrato.water.alarm.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import system.DeviceState;

import analytics.Analytics;

import app.notification.NotificationHelper;
import app.notification.ReminderHelper;
import com.valrato.water.alarm.util.PermissionUtils;

import forecast.WeatherResult;

import weather.WeatherSync;

/**
 * Get Weather Forecast
 */
@SuppressWarnings("unused")
public class WeatherForecastOfTodayService extends Service {

	public WeatherSync weatherSync;

	/** Id of the service's ongoing notification while it runs (3 is the drink log service's). */
	public static final int NOTIFICATION_ID = 4;

	public WeatherForecastOfTodayService() {
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (weatherSync != null) {
			// Cancels an unfinished sync when the service is destroyed, for example after the last
			// stopSelf.
			weatherSync.cancel();
		}
		super.onDestroy();
	}

	@Override @Deprecated
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 1, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int res = START_NOT_STICKY;
		// The weather alarm starts this service in the foreground, which must reach
		// startForeground, also when there is nothing to do.
		startForeground(NOTIFICATION_ID, NotificationHelper.createMiscellaneousNotification(this));

		if (intent == null ||
				TextUtils.isEmpty(intent.getAction()) ||
				!intent.getAction().equals("weather.action.sync")) {
			stopSelf(startId);
			return res;
		}

		// Tag of the weather sync's permission check, built from the two literals.
		final String WEATHER_SYNC = "WeatherSync" + "223344";
		if (!PermissionUtils.isAllowed(getApplicationContext(), WEATHER_SYNC)) {
			stopSelf(startId);
			return res;
		}

		if (DeviceState.isRestricted(getApplicationContext())) {
			stopSelf(startId);
			return res;
		}

		// Only an existing instance can be running; if weatherSync is still null the next step
		// creates one.
		if (weatherSync != null && weatherSync.running) {
			stopSelf(startId);
			return res;
		}

		if (weatherSync == null) {
			weatherSync = new WeatherSync();
		}
		weatherSync.start(getApplicationContext(), startId, new WeatherSync.Callback() {
			@Override
			public void onFinished(boolean success, boolean reschedule, WeatherResult result, Object tag) {							
				final Analytics analytics = Analytics.getInstance(getApplicationContext());
				if (success) {
					// The events carry no parameters; the outcome is only in the event name.
					analytics.logEvent("weather_sync_background_success", null);
				} else {
					analytics.logEvent("weather_sync_background_fail", null);
				}				

				if (reschedule) {
					ReminderHelper.rescheduleAll(getApplicationContext());
				}

				// tag must be the Integer startId given to start; stopSelf with it stops only if
				// no newer start has arrived.
				stopSelf(((Integer) tag).intValue());
			}
		});

		return res;
	}

}
