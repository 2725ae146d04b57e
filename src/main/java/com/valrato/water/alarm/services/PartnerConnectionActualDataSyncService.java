/*
 * Runs one partner data sync per start request. onStartCommand checks, in order, the
 * partner.action.sync action, SyncGuard, device restriction and network connectivity, stopping
 * itself on any failure. It reuses one DataSyncManager and starts a sync only if none is running;
 * the callback stops the service with its startId, and onDestroy cancels any sync still in
 * progress.
 */
package com.valrato.water.alarm.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import system.NetworkChecker;
import system.DeviceState;

import java.util.List;

import util.LogUtils;
import util.SyncGuard;

import connection.DataSyncManager;
import connection.SyncParams;

import settings.AppSettings;

/**
 * Sync Data
 * Connection Partners will sync their history/actual data
 */
public class PartnerConnectionActualDataSyncService extends Service {
	public static final String TAG = LogUtils.makeTag("PartnerConnectionActualDataSyncService");
	public DataSyncManager dataSync;

	public PartnerConnectionActualDataSyncService() {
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
		if (dataSync != null) {
			dataSync.cancel();
		}
		super.onDestroy();
	}

	@Override @Deprecated
	public void onStart(Intent intent, int startId) {
		// Routes the deprecated entry point into onStartCommand so both run the same checks; the
		// return value is discarded.
		onStartCommand(intent, 1, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY: if the process is killed, Android does not recreate the service until
		// a new start arrives.
		int res = START_NOT_STICKY;

		final String tag = TAG;

		if (intent == null ||
				TextUtils.isEmpty(intent.getAction()) ||
				!intent.getAction().equals("partner.action.sync")) {
			// stopSelf(startId) stops only when this is the latest start, so a newer pending
			// request keeps the service alive.
			stopSelf(startId);
			return res;
		}

		if (!SyncGuard.tryAcquire(getApplicationContext(), tag)) {
			stopSelf(startId);
			return res;
		}

		if (DeviceState.isRestricted(getApplicationContext())) {
			stopSelf(startId);
			return res;
		}

		AppSettings.getInstance(getApplicationContext()).reload();

		final boolean connected = NetworkChecker.isConnected(getApplicationContext());
		if (!connected) {
			stopSelf(startId);
			return res;
		}

		if (dataSync == null) {
			dataSync = new DataSyncManager();
		}
		if (!dataSync.syncing) {
			final long now = System.currentTimeMillis();
			dataSync.sync(getApplicationContext(), SyncParams.create(getApplicationContext()), now, startId, new DataSyncManager.SyncCallback() {
				@Override
				public void onSyncFinished(List<String> syncedProviders, long now, List<String> providersWithOldData, Object tag) {
					// Finish Sync Logic
					final int id = (int) tag;
					stopSelf(id);
				}
			});
		} else {
			// Do nothing - another sync is already running
			stopSelf(startId);
		}

		return res;
	}
}
