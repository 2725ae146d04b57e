package com.valrato.water.alarm.services;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.valrato.water.alarm.analytics.BasePerfTrackerService;
import com.valrato.water.alarm.connections.ConnectionFactory;
import com.valrato.water.alarm.connections.ConnectionInfo;
import com.valrato.water.alarm.connections.ConnectionRegistry;
import com.valrato.water.alarm.connections.PartnerConnection;
import com.valrato.water.alarm.db.DbRefs;
import com.valrato.water.alarm.db.holder.DataHolder;
import com.valrato.water.alarm.db.holder.DataHolderInitListener;
import com.valrato.water.alarm.share.log.Logger;
import com.valrato.water.alarm.util.AppInfo;
import com.valrato.water.alarm.util.LogUtils;
import com.valrato.water.alarm.util.PermissionUtils;
import com.valrato.water.alarm.util.time.TimeUtils;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base service which waits for the {@link DataHolder} to be initialized before the commands are
 * handled on its own thread.
 * <p>
 * For a command the partner connections can be initialized and the drink log day total can be
 * loaded before the command is handled.
 */
public abstract class BaseDataService extends BasePerfTrackerService {

	public static final String TAG = LogUtils.makeLogTag(BaseDataService.class);

	private final String mName;

	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	/** to save the intents which were send to the service*/
	SparseArray<Intent> mIntentsDuringInitialize;
	SparseArray<Long> mMillisAtStartOfCommand;

	boolean mIsDataInitialized = false;
	/** whether the init of the data holder has been started and not yet finished */
	boolean mIsInitializing = false;
	DataHolderInitListener mInitListener = null;

	/** days for which the drink log day total should be loaded before the command is handled */
	SparseArray<Long> mLoadDrinkLogDayTotal = null;
	SparseArray<Long> mDrinkLogDayTotal = null;
	SparseBooleanArray mInitPartnerConnections = null;
	/** map with initialized partner connections, key uniqueID of ConnectionInfo */
	HashMap<String, PartnerConnection> mInitializedPartnerConnections = null;
	Stack<String> mPartnerConnectionsToInit = null;

	/**
	 * The name is used for the thread, the log lines, the permission check and the DataHolder
	 * registration.
	 */
	public BaseDataService(String name) {
		super(name);

		mName = name;
	}

	/**
	 * Must be called before onStartCommand for the same startId, since startCommand reads and
	 * removes the value.
	 */
	public void setLoadDrinkLogDayTotal(int startId, long dayTimestamp) {
		if (mLoadDrinkLogDayTotal == null) {
			mLoadDrinkLogDayTotal = new SparseArray<>();
		}
		mLoadDrinkLogDayTotal.put(startId, dayTimestamp);
	}

	/** call with the startId of your command to init the partner connections before it is handled,
	 * the flag is removed by {@link #getInitPartnerConnection(int)} */
	public void setInitPartnerConnection(int startId) {
		if (mInitPartnerConnections == null) {
			mInitPartnerConnections = new SparseBooleanArray();
		}
		mInitPartnerConnections.put(startId, true);
	}

	public Long getDrinkLogDayTotal(int startId) {
		return mDrinkLogDayTotal == null ? null : mDrinkLogDayTotal.get(startId, null);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug(TAG, mName + " - onCreate()");
	}

	@Override
	protected void setup() {
		mIntentsDuringInitialize = new SparseArray<>();
		mMillisAtStartOfCommand = new SparseArray<>();

		final HandlerThread thread = new HandlerThread("BaseDataService[" +
				mName + "]");
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		super.setup();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Forwards the legacy callback with the redelivery flag set.
		onStartCommand(intent, 1, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug(TAG, mName + " - onStartCommand()");
		// test for permissions
		if (!PermissionUtils.hasPermissions(getApplicationContext(), mName)) {
			stopSelf(startId);
			return START_REDELIVER_INTENT;
		}

		if (AppInfo.wasJustUpdated(this)) {
			stopSelf(startId);
			return START_REDELIVER_INTENT;
		}

		// Recorded for every accepted command and removed after it is handled.
		mMillisAtStartOfCommand.put(startId, System.currentTimeMillis());

		if (!isInitialized()) {
			// remember the intent until the init has finished
			mIntentsDuringInitialize.put(startId, intent);

			// Only the first command triggers the init; later ones just wait in the queue.
			if (!mIsInitializing) {
				mIsInitializing = true;
				initialize();
			}
		} else {
			startCommand(intent, startId);
		}

		return START_REDELIVER_INTENT;
	}

	private boolean isInitialized() {
		boolean initialized = mIsDataInitialized;
		return initialized;
	}

	/** starts the init of the data holder, the pending intents are handled when it has finished */
	private void initialize() {
		mInitListener = new DataHolderInitListener() {
			@Override
			public void onDataHolderInitFinished() {
				Logger.debug(TAG, mName + " - onDataHolderInitFinished()");
				mIsDataInitialized = true;
				mIsInitializing = false;
				handlePendingIntents();
			}

			@Override
			public void onDataHolderInitFailed() {
				// A failed init is treated as finished, so queued commands still run instead of
				// waiting for good.
				onDataHolderInitFinished();
			}
			@Override
			public void onUserChanged(FirebaseUser newUser) {}
			@Override
			public void onDataChanged(DataSnapshot snapshot) {}
		};

		DataHolder.init(mName, mInitListener);
	}

	private void handlePendingIntents() {
		if (isInitialized()) {
			// now that everything is init, can start all queued commands
			int count = mIntentsDuringInitialize.size();
			// Commands run in startId key order, not in order of arrival.
			for (int i = 0; i < count; ++i) {
				int startId = mIntentsDuringInitialize.keyAt(i);
				startCommand(mIntentsDuringInitialize.get(startId), startId);
			}
			mIntentsDuringInitialize.clear();
		}
	}

	/**
	 * Optional steps run in this order before the command is handled: partner connections first,
	 * then the day total.
	 */
	private void startCommand(final Intent intent, int startId) {
		Long day = getDay(startId);
		boolean initPartner = getInitPartnerConnection(startId);
		if (day != null || initPartner) {
			// Created anew per command, so a command started during another's async init replaces
			// the shared stack.
			mPartnerConnectionsToInit = new Stack<>();

			if (initPartner) {
				if (mInitializedPartnerConnections == null) {
					mInitializedPartnerConnections = new HashMap<>();
				}

				for (ConnectionInfo info : ConnectionRegistry.getConnectionInfos(getApplicationContext(),
						11)) {
					if (!mInitializedPartnerConnections.containsKey(info.getUniqueId()) &&
							info.isAnyTransactionTypeSupportedAndEnabledInSettings(getApplicationContext())) {
						mPartnerConnectionsToInit.push(info.getUniqueId());
					}
				}
			}
			if (!mPartnerConnectionsToInit.empty()) {
				initPartnerConnectionRecursive(day, intent, startId);
			} else if (day != null) {
				loadTotalDrinkLogs(day, intent, startId);
			} else {
				sendMessage(intent, startId);
			}
		} else {
			// else just send the one
			sendMessage(intent, startId);
		}
	}

	/**
	 * Initializes the queued connections one at a time, each callback moving on to the next, then
	 * loads the day total or sends the command.
	 */
	private void initPartnerConnectionRecursive(final Long day, final Intent intent,
												final int startId) {
		if (mPartnerConnectionsToInit.empty()) {
			// finally: send on
			if (day != null) {
				loadTotalDrinkLogs(day, intent, startId);
			} else {
				sendMessage(intent, startId);
			}
		} else {
			String uniqueId = mPartnerConnectionsToInit.pop();

			if (mInitializedPartnerConnections == null) {
				mInitializedPartnerConnections = new HashMap<>();
			}
			if (mInitializedPartnerConnections.containsKey(uniqueId)) {
				// already init, continue with next
				initPartnerConnectionRecursive(day, intent, startId);
				return;
			}

			final PartnerConnection conn = ConnectionFactory.create(uniqueId, getApplicationContext());
			// Settings are checked again because they may have changed since the connection was
			// queued.
			if (conn.getInfo().isAnyTransactionTypeSupportedAndEnabledInSettings(getApplicationContext())) {
				conn.initialize(new PartnerConnection.ConnectionInitListener() {
					@Override
					public void onInitFinished(PartnerConnection connection, boolean successful) {
						if (successful && connection != null && connection.getInfo() != null &&
								!TextUtils.isEmpty(connection.getInfo().getUniqueId())) {
							// A failed init is not stored, so a later command will try it again.
							mInitializedPartnerConnections.put(connection.getInfo().getUniqueId(), connection);
						}

						// continue with next
						initPartnerConnectionRecursive(day, intent, startId);
					}
				});
			} else {
				// not supported anymore, continue with next
				initPartnerConnectionRecursive(day, intent, startId);
			}
		}
	}

	/**
	 * Puts the stored day total into the intent as a long; a missing value counts as 0.
	 */
	private void loadTotalDrinkLogs(long day, final Intent intent, final int startId) {
		final Timer timer = new Timer();
		final DatabaseReference drinkLogDayTotalRef = DbRefs.getDrinkLogDayTotalRef(
				new org.joda.time.DateTime(day));
		final ValueEventListener dayTotalListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				timer.cancel();

				// Removed after the first value, so the persistent listener acts as a one-shot
				// read.
				drinkLogDayTotalRef.removeEventListener(this);
				Long total = dataSnapshot.exists() ? dataSnapshot.getValue(Long.class) : null;
				long dayTotal = total == null ? 0L : total;

				// modify the stored intent with the daytotal:
				intent.putExtra("drinklogcrud.drinklog.daytotal", dayTotal);

				sendMessage(intent, startId);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				// stop here if failed
				stopSelf(startId);
			}
		};
		// In mock mode a timer sends the command with a total of 0 after one second if no value
		// has arrived.
		if (DataHolder.isMockMode()) {
			// do not wait longer than a second for the day total
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Posted to the main looper so the fallback runs on the same thread as the
					// database callbacks.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							timer.cancel();

							drinkLogDayTotalRef.removeEventListener(dayTotalListener);

							// This extra is put as an int, while the normal path puts a long.
							intent.putExtra("drinklogcrud.drinklog.daytotal", 0);

							sendMessage(intent, startId);
						}
					});
				}
			}, 1000);
		}

		drinkLogDayTotalRef.addValueEventListener(dayTotalListener);
	}

	/** also removes the day for the startId */
	private Long getDay(int startId) {
		Long day = null;
		if (mLoadDrinkLogDayTotal != null) {
			day = mLoadDrinkLogDayTotal.get(startId);
			mLoadDrinkLogDayTotal.remove(startId);

			// This fixed timestamp means the current day in the DataHolder time zone.
			if (day != null &&
					day == -5364666000000L) {
				// placeholder day, replaced by the current one
				day = TimeUtils.now(DataHolder.getInstance().getTimeZone()).f().c();
			}
		}
		return day;
	}

	private boolean getInitPartnerConnection(int startId) {
		boolean init = false;
		if (mInitPartnerConnections != null) {
			init = mInitPartnerConnections.get(startId, false);
			// make sure to remove the flag
			mInitPartnerConnections.delete(startId);
		}
		return init;
	}

	/** sends the intent to the service handler which handles it on the service thread */
	private void sendMessage(Intent intent, int startId) {
		final Message message = mServiceHandler.obtainMessage();
		message.arg1 = startId;
		message.obj = intent;

		mServiceHandler.sendMessage(message);
	}

	@Override
	public void onDestroy() {
		// Quitting the looper drops any messages that have not been handled yet.
		mServiceLooper.quit();

		if (mIntentsDuringInitialize != null) {
			mIntentsDuringInitialize.clear();
		}

		DataHolder.release(mName);

		if (mLoadDrinkLogDayTotal != null) {
			mLoadDrinkLogDayTotal.clear();
		}

		if (mInitializedPartnerConnections != null) {
			for (PartnerConnection connection : mInitializedPartnerConnections.values()) {
				// Connections belong to this service and are destroyed with it.
				connection.destroy();
			}
			mInitializedPartnerConnections = null;
		}

		Logger.debug(TAG, mName + " - destroy()");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract void onHandleIntent(Intent intent, int startId);

	// Handler that handles the commands on the service thread
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Logger.debug(TAG, mName + " - onHandleIntent()");
			onHandleIntent((Intent) msg.obj, msg.arg1);
			mMillisAtStartOfCommand.remove(msg.arg1);
			// The command is stopped by its own startId, so the service only ends after the latest
			// start has been handled.
			stopSelf(msg.arg1);
		}
	}

}
