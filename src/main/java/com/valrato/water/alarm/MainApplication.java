/*
 * Starts the app: sets up Joda-Time for Android, then stops early unless PermissionUtils allows
 * "Application", so analytics, the sync manager and config loading, run in that order, happen only
 * when allowed.
 */
package com.valrato.water.alarm;

import androidx.multidex.MultiDexApplication;

import net.danlew.android.joda.JodaTimeAndroid;

import com.valrato.water.alarm.core.app.AppComponent;
import com.valrato.water.alarm.analytics.AnalyticsTracker;
import com.valrato.water.alarm.util.ConfigLoader;
import com.valrato.water.alarm.util.PermissionUtils;
import com.valrato.water.alarm.util.SyncManager;

public class MainApplication extends MultiDexApplication
{
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Runs before the permission check, so date handling is ready even when the rest is
		// skipped.
		JodaTimeAndroid.init(this);

		if (!PermissionUtils.isAllowed(getApplicationContext(), "Application"))
		{
			return;
		}

		AnalyticsTracker.getInstance().initialize(this);
		SyncManager.getInstance().start();
		ConfigLoader.load(AppComponent.get(this).getConfig());
	}
}
