/*
 * Base class for exchanging drink records with a partner app or service; subclasses supply the
 * actual partner calls through the abstract Impl and permission methods. Each public drink
 * operation runs the same guard chain before calling its Impl method: the weakly held context must
 * still exist, the partner and the transaction type must be supported, the type must be enabled in
 * settings, and the asynchronous permission check must pass. Insert and update write a
 * PartnerEntry send state (started, then success or error) onto the drink and under the drink's
 * "conSnd" node in the user's day in the realtime database. Delete writes the partner entry id
 * still awaiting deletion to a delete reference, or null once nothing remains. The permission UI
 * flow keeps the requested types and listener in fields that onPermissionRequestFinished later
 * reads to update the settings fragment.
 */
package bratevel;

import units.UnitSystem;

import achievements.AchievementState;
import app.firebase.util.SyncHelper;
import app.partnerrefs.PartnerDeleteRefs;
import flow.FlowHolder;
import app.notification.FragmentHolder;
import app.settings.PartnerConnectionsPrefFragment;
import app.settings.ViewClickListener;
import snackbar.SnackbarUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valrato.water.alarm.data.realtimedatabase.entities.PartnerEntry;
import com.valrato.water.alarm.data.realtimedatabase.entities.ValueChange;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.joda.time.DateTime;

/**
 * Implements generic communication between the app and an external app.
 */
public abstract class PartnerConnection {

	/**
	 * Log tag, used here only when a drink request reports an exception.
	 */
	public static final String TAG = "PartnerSync22";

	/**
	 * Partner description; its unique id keys the database nodes and delivered results, and it
	 * answers the support and settings checks.
	 */
	private final PartnerInfo mInfo;
	/**
	 * Held weakly, so it does not by itself keep the context from being garbage collected;
	 * getContext and getActivity then return null, which every guard below checks.
	 */
	private final WeakReference<Context> mWeakContext;
	/**
	 * Types passed to the last startRequestPermissionUiFlow(int[], ...) call;
	 * onPermissionRequestFinished reads them back to set each type enabled or disabled in
	 * settings.
	 */
	private int[] mPermissionFlowTypes;
	/**
	 * Set by initializeWithUIResolution or startRequestPermissionUiFlow; while it is null,
	 * onPermissionRequestFinished does nothing.
	 */
	private PermissionFlowListener mPermissionFlowListener;

	/**
	 * Send states stored in a PartnerEntry. They share numeric values with the transaction types
	 * below (SEND_STARTED and READ_DRINKS are both 10), so only context tells them apart.
	 */
	public static final int SEND_STARTED = 10;
	public static final int SEND_ERROR = 20;
	public static final int SEND_SUCCESS = 30;

	/**
	 * The tens digit picks the data (1 drinks, 2 weights) and the units digit the direction (0
	 * read, 1 write); e.g. 21 is writing weights.
	 */
	public static final int READ_DRINKS = 10;
	public static final int WRITE_DRINKS = 11;
	public static final int READ_WEIGHTS = 20;
	public static final int WRITE_WEIGHTS = 21;

	/**
	 * Built lazily by getAllPartnerTransactionTypes.
	 */
	private static int[] sAllPartnerTransactionTypes;

	public PartnerConnection(PartnerInfo info, Context context) {
		mInfo = info;
		mWeakContext = new WeakReference<>(context);
	}

	/**
	 * Static equivalent of getInfo().
	 */
	public static PartnerInfo getInfoOf(PartnerConnection connection) {
		return connection.mInfo;
	}

	/**
	 * After the first call the same array instance is returned each time, so all callers share it.
	 */
	public static int[] getAllPartnerTransactionTypes() {
		if (sAllPartnerTransactionTypes == null) {
			sAllPartnerTransactionTypes = new int[]{READ_DRINKS, WRITE_DRINKS, READ_WEIGHTS, WRITE_WEIGHTS};
		}
		return sAllPartnerTransactionTypes;
	}

	/**
	 * Obtain a string describing a partner send state.
	 */
	public static String getReadablePartnerConnectionSendStatus(int sendState) {
		// Values outside the three send states, e.g. 0, give "empty".
		switch (sendState) {
			case SEND_STARTED:
				return "started";
			case SEND_ERROR:
				return "error";
			case SEND_SUCCESS:
				return "success";
			default:
				return "empty";
		}
	}

	/**
	 * Obtain a string describing a transaction type.
	 */
	public static String getReadablePartnerTransactionType(int transactionType) {
		// E.g. WRITE_WEIGHTS (21) gives "send_weights"; unknown types give "empty".
		switch (transactionType) {
			case PartnerConnection.READ_DRINKS:
				return "receive_drinks";
			case PartnerConnection.WRITE_DRINKS:
				return "send_drinks";
			case PartnerConnection.READ_WEIGHTS:
				return "receive_weights";
			case PartnerConnection.WRITE_WEIGHTS:
				return "send_weights";
			default:
				return "empty";

		}
	}

	/**
	 * Read and write of the same data share one text; any other value returns null.
	 */
	public static String getDataTypeText(Context context, int transactionType) {
		switch (transactionType) {
			case READ_DRINKS:
			case WRITE_DRINKS:
				return context.getString(2131886869);
			case READ_WEIGHTS:
			case WRITE_WEIGHTS:
				return context.getString(2131886870);
		}
		return null;
	}

	/**
	 * Title of the settings entry for the given transaction type.
	 */
	public String getPrefTitle(Context context, int transactionType) {
		// Read and write types use different format strings, each filled with the data type text
		// and the partner's display name; other types return null.
		switch (transactionType) {
			case READ_DRINKS:
			case READ_WEIGHTS:
				return context.getString(2131886951, getDataTypeText(context, transactionType), mInfo.getDisplayName());
			case WRITE_DRINKS:
			case WRITE_WEIGHTS:
				return context.getString(2131886952, getDataTypeText(context, transactionType), mInfo.getDisplayName());
		}
		return null;
	}

	/**
	 * Resolution callback.
	 */
	public interface ResolutionListener {

		/**
		 * Callback when the {@link PartnerConnection} has determined the resolution of the partner
		 * connection flow (as a result of a prior call to {@link #initialize}).
		 */
		void onResolution(PartnerConnection partnerConnection, boolean resolved);
	}

	/**
	 * Cast for string resolution responder.
	 */
	public interface ResolutionRequest {
	}

	public interface PermissionFlowListener {
	}

	abstract public void initialize(ResolutionListener listener);

	abstract public void initializeWithUIResolution(ResolutionListener listener, PermissionUi uiFlow, boolean allowUserCapabilitiesFallback);

	/**
	 * Request to delete a drink.
	 */
	public void deleteDrink(@NonNull UnitSystem unitSystem, @NonNull DateTime diaryDay, String drinkId, @Nullable String entryId) {
		// Without a drink id or a day there is no delete reference to write, so nothing is stored
		// at all.
		if (TextUtils.isEmpty(drinkId)) {
			return;
		} else if (diaryDay == null) {
			return;
		} else if (TextUtils.isEmpty(entryId)) {
			// nothing to delete at the partner without an entry id, so the stored entry id is cleared
			getInfo().getUniqueId();
			PartnerDeleteRefs.forDrink(diaryDay, getInfo().getUniqueId(), drinkId).setValue(null);
			return;
		}

		// From here every failure stores entryId at the delete reference, so the deletion stays
		// recorded as pending; only a successful deleteDrinkImpl writes null.
		final Context c = getContext();
		if (c == null) {
			getInfo().getUniqueId();
			PartnerDeleteRefs.forDrink(diaryDay, getInfo().getUniqueId(), drinkId).setValue(entryId);
			return;
		}
		if (!getInfo().isSupported()) {
			getInfo().getUniqueId();
			PartnerDeleteRefs.forDrink(diaryDay, getInfo().getUniqueId(), drinkId).setValue(entryId);
			return;
		}
		if (!getInfo().isTransactionTypeSupported(WRITE_DRINKS)) {
			getInfo().getUniqueId();
			PartnerDeleteRefs.forDrink(diaryDay, getInfo().getUniqueId(), drinkId).setValue(entryId);
			return;
		}
		if (!getInfo().isTransactionTypeEnabledInSettings(c, WRITE_DRINKS)) {
			getInfo().getUniqueId();
			PartnerDeleteRefs.forDrink(diaryDay, getInfo().getUniqueId(), drinkId).setValue(entryId);
			return;
		}

		// The rest runs whenever the subclass invokes the consumer, which may be after this method
		// has returned.
		isPermissionGranted(c, WRITE_DRINKS, granted -> {
			if (!granted) {
				getInfo().getUniqueId();
				PartnerDeleteRefs.forDrink(diaryDay, getInfo().getUniqueId(), drinkId).setValue(entryId);
				return;
			}

			// A null result counts as a failure, the same as a result carrying an error.
			ImplResult result = deleteDrinkImpl(unitSystem, c, entryId);
			if (result == null || result.error != null) {
				getInfo().getUniqueId();
				PartnerDeleteRefs.forDrink(diaryDay, getInfo().getUniqueId(), drinkId).setValue(entryId);
				return;
			}
			getInfo().getUniqueId();
			PartnerDeleteRefs.forDrink(diaryDay, getInfo().getUniqueId(), drinkId).setValue(null);
		});
	}

	/**
	 * Subclass deletes the partner record identified by the partner's entry id; return null or an
	 * error to keep the deletion pending.
	 */
	abstract public ImplResult deleteDrinkImpl(@NonNull UnitSystem unitSystem, @NonNull Context context, @NonNull String entryId);

	/**
	 * Insert one drink for the given partner connection.
	 */
	public void insertDrink(@NonNull UnitSystem unitSystem, @NonNull DateTime diaryDay, WaterIntake drink) {

		// Without a context, a drink, a drink id or a day this returns before anything is written
		// to the database.
		final Context c = mWeakContext.get();
		if (c == null) {
			getInfo().getUniqueId();
			return;
		}
		if (drink == null || drink.getId() == null || diaryDay == null) {
			getInfo().getUniqueId();
			return;
		}
		if (!getInfo().isSupported()) {
			getInfo().getUniqueId();
			WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
		}
		if (!getInfo().isTransactionTypeSupported(WRITE_DRINKS)) {
			getInfo().getUniqueId();
			WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
			return;
		}
		if (!getInfo().isTransactionTypeEnabledInSettings(c, WRITE_DRINKS)) {
			getInfo().getUniqueId();
			WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
			return;
		}

		isPermissionGranted(c, WRITE_DRINKS, granted -> {
			if (!granted) {
				getInfo().getUniqueId();
				WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
				return;
			}

			// A drink that already has a partner entry id for this partner was inserted before, so
			// it is not sent again.
			String entryId = drink.getPartnerEntryId(getInfo().getUniqueId());
			if (!TextUtils.isEmpty(entryId)) {
				getInfo().getUniqueId();
				WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
				return;
			}

			// Only insert entries that were not sent yet or failed before.
			PartnerEntry partnerEntry = drink.getPartnerConnectionSendState(getInfo().getUniqueId());
			// E.g. a state of 10 (started) or 30 (success) returns here; 20 (error) or no state at
			// all continues to a send.
			if (partnerEntry != null && partnerEntry.getSendState() != null && partnerEntry.getSendState().intValue() != SEND_ERROR) {
				return;
			}

			// SEND_STARTED is stored on the drink and in the database before the Impl runs, so a
			// repeated insertDrink hits the check above and skips the drink.
			partnerEntry = new PartnerEntry(getInfo().getUniqueId());
			partnerEntry.setSendState(SEND_STARTED);
			partnerEntry.setSendStateUpdatedAt(System.currentTimeMillis());
			drink.putPartnerConnectionSendState(partnerEntry);
			// Path: user's day node, then the drink id, then "conSnd", then the partner's unique
			// id.
			SyncHelper.userDayRef(FirebaseAuth.getInstance().getCurrentUser(), diaryDay).child(drink.getId()).child("conSnd").child(getInfo().getUniqueId()).setValue(partnerEntry);

			ImplResult result = insertDrinkImpl(unitSystem, c, drink);
			if (result == null || result.error != null) {
				getInfo().getUniqueId();
				WaterIntake.getAmountOrFallback(drink, unitSystem, -1);

				// Storing SEND_ERROR makes the drink eligible again for a later insertDrink.
				partnerEntry.setSendState(SEND_ERROR);
				partnerEntry.setSendStateUpdatedAt(System.currentTimeMillis());
				drink.putPartnerConnectionSendState(partnerEntry);
				SyncHelper.userDayRef(FirebaseAuth.getInstance().getCurrentUser(), diaryDay).child(drink.getId()).child("conSnd").child(getInfo().getUniqueId()).setValue(partnerEntry);

				return;
			}
			getInfo().getUniqueId();
			WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
			// Success keeps the entry id returned by the partner together with SEND_SUCCESS in the
			// same stored entry.
			partnerEntry.setEntryId(result.entryId);
			partnerEntry.setSendState(SEND_SUCCESS);

			partnerEntry.setSendStateUpdatedAt(System.currentTimeMillis());
			drink.putPartnerConnectionSendState(partnerEntry);
			SyncHelper.userDayRef(FirebaseAuth.getInstance().getCurrentUser(), diaryDay).child(drink.getId()).child("conSnd").child(getInfo().getUniqueId()).setValue(partnerEntry);
		});
	}

	abstract public ImplResult insertDrinkImpl(@NonNull UnitSystem unitSystem, @NonNull Context context, @NonNull WaterIntake drink);

	public PartnerInfo getInfo() {
		return mInfo;
	}

	/**
	 * Check if permissions have been granted for the given transaction type.
	 */
	public boolean isPermissionGranted(Context context, int transactionType) {
		// Synchronous single-type check that wraps the array overload.
		return arePermissionsGranted(context, new int[] {transactionType});
	}

	/**
	 * Reports to the consumer whether permissions have been granted for the given transaction type.
	 */
	public void isPermissionGranted(Context context, int transactionType, Consumer<Boolean> result) {
		// Asynchronous single-type check; the answer goes to the consumer.
		arePermissionsGranted(context, new int[] {transactionType}, result);
	}

	abstract public void arePermissionsGranted(@NonNull Context context, @NonNull int[] transactionTypes, Consumer<Boolean> result);


	abstract public boolean arePermissionsGranted(@NonNull Context context, int[] transactionTypes);

	/**
	 * Get an array of all enabled, but not granted transaction types.
	 * Calling this method triggers {@link #arePermissionsGranted(android.content.Context, int[])}
	 */
	@NonNull
	public int[] getEnabledButNotGrantedTransactionTypes(@NonNull Context context) {
		// Each enabled type is checked synchronously; e.g. enabled {10, 11} with only 10 granted
		// gives {11}.
		int[] enabled = getInfo().getSupportedAndInSettingsEnabledTransactionTypes(context);
		ArrayList<Integer> enabledButNotGranted = new ArrayList<>();
		for (int transactionType: enabled) {
			if (!isPermissionGranted(context, transactionType)) {
				enabledButNotGranted.add(transactionType);
			}
		}

		// Returns an empty array, never null, when every enabled type is granted or none is
		// enabled.
		if (enabledButNotGranted.size() <= 0) {
			return new int[0];
		}

		int[] listOfTransactionTypes = new int[enabledButNotGranted.size()];
		for (int i = 0; i < enabledButNotGranted.size(); i++) {
			listOfTransactionTypes[i] = enabledButNotGranted.get(i);
		}
		return listOfTransactionTypes;
	}

	/**
	 * Checks whether this partner connection needs a resolution; without a context the request is answered with false.
	 */
	public void needsResolution(ResolutionRequest request) {
		// The request must also be a ResolutionResponder, otherwise the cast throws
		// ClassCastException; without a context it is answered with false.
		Context context = getContext();
		if (context == null) {
			((ResolutionResponder) request).respond(this, false);
			return;
		}
		needsResolution(context, request);
	}

	/**
	 * Perform a resolution of missing permissions for this partner connection and report to the given request.
	 */
	public abstract void needsResolution(@Nullable Context context, @NonNull ResolutionRequest responder);

	abstract public void startRequestPermissionUiFlow(@Nullable Activity activity, int[] transactionTypes, PermissionUi permissionUi);

	/**
	 * Update one drink at the given partner connection.
	 */
	@SuppressLint("WrongConstant")
	public void updateDrink(@NonNull UnitSystem unitSystem, @NonNull DateTime diaryDay, WaterIntake drink) {

		// Same guards as insertDrink, but diaryDay is not checked here.
		final Context c = mWeakContext.get();
		if (c == null) {
			getInfo().getUniqueId();
			return;
		}
		if (drink == null || drink.getId() == null) {
			getInfo().getUniqueId();
			return;
		}
		if (!getInfo().isSupported()) {
			getInfo().getUniqueId();
			WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
		}
		if (!getInfo().isTransactionTypeSupported(WRITE_DRINKS)) {
			getInfo().getUniqueId();
			WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
			return;
		}
		if (!getInfo().isTransactionTypeEnabledInSettings(c, WRITE_DRINKS)) {
			getInfo().getUniqueId();
			WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
			return;
		}

		isPermissionGranted(c, WRITE_DRINKS, granted -> {
			if (!granted) {
				getInfo().getUniqueId();
				WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
				return;
			}

			// Skip entries whose sending is still in progress.
			PartnerEntry partnerEntry = drink.getPartnerConnectionSendState(getInfo().getUniqueId());
			// Error and success states continue, so a failed update is retried by the next call.
			if (partnerEntry != null && partnerEntry.getSendState() != null && partnerEntry.getSendState().intValue() == SEND_STARTED) {
				return;
			}

			// Updating needs the partner's entry id from an earlier successful insert; drinks
			// never inserted are left unchanged.
			if (TextUtils.isEmpty(drink.getPartnerEntryId(getInfo().getUniqueId()))) {
				getInfo().getUniqueId();
				WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
				return;
			}

			// A drink can carry an entry id without a stored entry; a fresh entry is created then.
			if (partnerEntry == null) {
				partnerEntry = new PartnerEntry(getInfo().getUniqueId());
			}
			partnerEntry.setSendState(SEND_STARTED);
			partnerEntry.setSendStateUpdatedAt(System.currentTimeMillis());
			drink.putPartnerConnectionSendState(partnerEntry);
			SyncHelper.userDayRef(FirebaseAuth.getInstance().getCurrentUser(), diaryDay).child(drink.getId()).child("conSnd").child(getInfo().getUniqueId()).setValue(partnerEntry);

			ImplResult result = updateDrinkImpl(unitSystem, c, drink);
			// On failure the entry id is left as it was and only the state changes to SEND_ERROR.
			if (result != null && result.error == null) {
				getInfo().getUniqueId();
				WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
				partnerEntry.setEntryId(result.entryId);
				partnerEntry.setSendState(SEND_SUCCESS);
			} else {
				getInfo().getUniqueId();
				WaterIntake.getAmountOrFallback(drink, unitSystem, -1);
				partnerEntry.setSendState(SEND_ERROR);
			}
			// Both branches share this final timestamp and write, replacing the SEND_STARTED
			// stored above.
			partnerEntry.setSendStateUpdatedAt(System.currentTimeMillis());
			drink.putPartnerConnectionSendState(partnerEntry);
			SyncHelper.userDayRef(FirebaseAuth.getInstance().getCurrentUser(), diaryDay).child(drink.getId()).child("conSnd").child(getInfo().getUniqueId()).setValue(partnerEntry);
		});
	}

	abstract public ImplResult updateDrinkImpl(@NonNull UnitSystem unitSystem, @NonNull Context context, @NonNull WaterIntake drink);

	/**
	 * Subclasses report the fetch outcome here and pass back the delegate they were given.
	 */
	public interface DrinksFetchListener {

		/**
		 * Callback if drinks were not fetched or an error occured when processing the results.
		 *
		 * @param error             the error
		 * @param delegate          the callback delegate
		 */
		void onError(@Nullable Exception error, DrinksRequestCallback delegate);

		/**
		 * Callback if drinks were fetched successfully.
		 *
		 * @param drinks            the drinks
		 * @param delegate          the callback delegate
		 */
		void onSuccess(ArrayList<ValueChange> drinks, DrinksRequestCallback delegate);


	}



	/**
	 * Receiver of the drinks requested by {@link #requestDrinksOfDay}.
	 */
	public interface DrinksRequestCallback {
	}


	/**
	 * Query for drinks consumed on or logged to a given day are to be read.
	 */
	public void requestDrinksOfDay(AchievementState achievementState, DrinksRequestCallback delegate) {
		// Each early exit delivers null for this partner's id, so the delegate still gets an
		// answer; the delegate must be a DrinksResultSink or the cast throws.
		Context context = mWeakContext.get();

		if (context == null) {
			getInfo().getUniqueId();
			((DrinksResultSink) delegate).deliver(getInfo().getUniqueId(), null);
			return;
		}
		if (!getInfo().isTransactionTypeSupported(READ_DRINKS)) {
			getInfo().getUniqueId();
			((DrinksResultSink) delegate).deliver(getInfo().getUniqueId(), null);
			return;
		}
		if (!getInfo().isTransactionTypeEnabledInSettings(context, READ_DRINKS)) {
			getInfo().getUniqueId();
			((DrinksResultSink) delegate).deliver(getInfo().getUniqueId(), null);
			return;
		}

		isPermissionGranted(context, READ_DRINKS, granted -> {
			if (!granted) {
				getInfo().getUniqueId();
				((DrinksResultSink) delegate).deliver(getInfo().getUniqueId(), null);
				return;
			}

			// The subclass fetches the drinks; this listener adds timestamps and hands the result
			// to the delegate.
			requestDrinksOfDayImpl(context, achievementState, delegate, new DrinksFetchListener() {
				@Override
				public void onError(@Nullable Exception error, DrinksRequestCallback delegate) {
					getInfo().getUniqueId();
					// The exception may be null, in which case nothing is logged; both cases
					// deliver null.
					if (error != null) {
						String message = "Error requesting drinks of diaryDay for " + getInfo().getUniqueId();
						Log.e(TAG, message, error);
					}
					((DrinksResultSink) delegate).deliver(getInfo().getUniqueId(), null);
				}

				@Override
				public void onSuccess(ArrayList<ValueChange> drinks, DrinksRequestCallback delegate) {
					getInfo().getUniqueId();
					drinks.size();

					// One timestamp is taken for the whole batch, so all drinks from a fetch share
					// the same receivedAt.
					long now = System.currentTimeMillis();

					for (ValueChange eachValueChange: drinks) {
						eachValueChange.setReceivedAt(now);
					}

					((DrinksResultSink) delegate).deliver(getInfo().getUniqueId(), drinks);
				}
			});
		});
	}

	abstract public void requestDrinksOfDayImpl(Context context, @NonNull AchievementState achievementState, @NonNull DrinksRequestCallback source, DrinksFetchListener fetchListener);



	/**
	 * The impl that requires a resolution by an external flow.
	 */
	public interface PermissionUi {
	}

	/**
	 * Keeps the listener for onPermissionRequestFinished, then delegates with the fallback flag
	 * set to true.
	 */
	public void initializeWithUIResolution(ResolutionListener listener, PermissionFlowListener permissionFlowListener, PermissionUi permissionUi) {
		mPermissionFlowListener = permissionFlowListener;
		initializeWithUIResolution(listener, permissionUi, true);
	}

	/**
	 * Empty hook for subclasses to release partner resources.
	 */
	public void destroy(@Nullable Context context) {

	}

	/**
	 * Does nothing once the context has been collected.
	 */
	public void destroy() {
		Context context = getContext();
		if (context != null) {
			destroy(context);
		}
	}

	/**
	 * Context delegates.
	 */
	public Context getContext() {
		return mWeakContext.get();
	}

	/**
	 * Context delegates.
	 */
	public Activity getActivity() {
		// Null when the context is gone or is not an Activity.
		Context context = mWeakContext.get();
		if (context instanceof Activity) {
			return (Activity) context;
		}
		return null;
	}

	/**
	 * Context delegates. Returns true if handled (redirect to impl)
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requires an activity-backed connection; otherwise a RuntimeException is thrown.
		Activity activity = getActivity();
		if (activity == null) {
			throw new RuntimeException("wrong context - no activity");
		}
		return onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * Context delegates. Redirects to the impl.
	 */
	public void onNewIntent(Intent intent) {
		Activity activity = getActivity();
		if (activity == null) {
			throw new RuntimeException("wrong context - no activity");
		}
		onNewIntent(activity, intent);
	}

	/**
	 * Context delegate.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
		// Default answer: the result was not handled.
		return false;
	}

	/**
	 * Context delegate.
	 * Called by {@link #onNewIntent(Intent)}.
	 */
	public void onNewIntent(Activity context, Intent intent) {
		// nothing to be handled here
	}

	/**
	 * Starts the permission flow for the given transaction types unless they are already granted.
	 */
	public void startRequestPermissionUiFlow(int[] permissionFlowTypes, PermissionFlowListener permissionFlowListener, PermissionUi permissionUi) {
		// Types and listener are stored before the asynchronous check, so
		// onPermissionRequestFinished can read them whether the UI runs or not; if all are already
		// granted, the flow finishes at once with true and no UI.
		Activity activity = getActivity();
		if (activity == null) {
			throw new RuntimeException("permission flow can only be started by actvity context");
		}
		mPermissionFlowTypes = permissionFlowTypes;
		mPermissionFlowListener = permissionFlowListener;
		arePermissionsGranted(activity, permissionFlowTypes, granted -> {
			if (granted) {
				onPermissionRequestFinished(true);
				return;
			}
			startRequestPermissionUiFlow(activity, permissionFlowTypes, permissionUi);
		});
	}

	/**
	 * Callback to tell the permission flow processor that a permission request (started from this {@link PartnerConnection}) has completed.
	 */
	public void onPermissionRequestFinished(boolean finishedSuccess) {
		// The listener must be a FlowHolder whose fragment is a PartnerConnectionsPrefFragment, or
		// the casts throw.
		PermissionFlowListener permissionFlowListener = mPermissionFlowListener;
		if (permissionFlowListener != null) {

			int[] permissionFlowTypes = mPermissionFlowTypes;
			PartnerConnectionsPrefFragment fragment = (PartnerConnectionsPrefFragment) ((FlowHolder) permissionFlowListener).fragment;
			if (fragment.partner != null) {
				// store the result of the flow as the enablement of the requested transaction types
				if (permissionFlowTypes != null && permissionFlowTypes.length > 0) {
					for (int transactionType : permissionFlowTypes) {
						fragment.partner.getInfo().setTransactionTypeEnabledInSettings(fragment.host.getActivity(), transactionType, finishedSuccess);
					}
				}
				// The screen is refreshed and re-enabled on both outcomes; only success then
				// notifies the host and returns.
				fragment.refreshPartnerPreferences();
				fragment.getPreferenceScreen().setEnabled(true);
				if (finishedSuccess) {
					fragment.host.onPartnerConnected();
					return;
				}
				// On failure a snackbar is shown if the fragment's view and contexts exist; for
				// the "hc" partner it gets an action handled by a ViewClickListener, other
				// partners get a plain one.
				if (getInfo().getUniqueId().equals("hc")) {
					if (fragment.getView() != null && fragment.getView().getContext() != null && fragment.getContext() != null) {
						Snackbar snackbar = SnackbarUtil.makeFromRes(fragment.getView(), 2131886886, 0);
						snackbar.setAction(2131886867, new ViewClickListener(fragment, 0));
						snackbar.show();
						return;
					}
				} else if (fragment.getView() != null && fragment.getView().getContext() != null && fragment.getContext() != null) {
					SnackbarUtil.makeFromRes(fragment.getView(), 2131886886, 0).show();
				}
			}
		}
	}

	/**
	 * An alert dialog that offers to retry the permission request for all enabled but not granted transaction types.
	 */
	@SuppressLint("WrongConstant")
	public void showPermissionExpiredDialog(@Nullable PermissionUi permissionUi) {
		// No dialog is shown when there is no activity or it is finishing.
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// The positive button fetches the activity again and recomputes the missing types at click
		// time, then calls the abstract flow overload directly, so the stored flow types and
		// listener keep their earlier values.
		new AlertDialog.Builder(activity)
			.setCancelable(true)
			.setMessage(2131886873)
			.setPositiveButton(2131886412, (dialog1, which) -> {
				Activity context = getActivity();
				if (context == null || context.isFinishing()) {
					return;
				}

				int[] enableAndNotGrantedTransactionTypes = getEnabledButNotGrantedTransactionTypes(context);
				startRequestPermissionUiFlow(context, enableAndNotGrantedTransactionTypes, permissionUi);
			})
			.setOnCancelListener(dialog12 -> {
				if (permissionUi == null) {
					return;
				}
				((PartnerConnectionsPrefFragment) ((FragmentHolder) permissionUi).fragment).host.onPermissionFlowCancelled();
			})
			.setNegativeButton(2131886409, (dialog13, which) -> {
				if (permissionUi == null) {
					return;
				}
				((PartnerConnectionsPrefFragment) ((FragmentHolder) permissionUi).fragment).host.onPermissionFlowCancelled();
			})
			.show();
	}

	/**
	 * Show a alert dialog that notifies the user about missing permission callbacks that require a fallback to partner settings.
	 */
	public void showNoResolutionDialog(PermissionUi permissionUi) {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// Not cancelable, so the positive button is the only way to close it, and it reports the
		// flow as cancelled to the host.
		new AlertDialog.Builder(activity)
			.setCancelable(false)
			.setMessage(activity.getString(2131886872, getInfo().getDisplayName()))
			.setPositiveButton(2131886412, (dialog12, which) -> {
				if (permissionUi == null) {
					return;
				}
				((PartnerConnectionsPrefFragment) ((FragmentHolder) permissionUi).fragment).host.onPermissionFlowCancelled();
			})
			.show();
	}
}
