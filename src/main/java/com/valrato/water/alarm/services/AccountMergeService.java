package com.valrato.water.alarm.services;

import android.text.TextUtils;

import com.valrato.water.alarm.db.DbRefs;
import com.valrato.water.alarm.share.data.model.Cup;
import com.valrato.water.alarm.share.log.Logger;
import e.CrashLogger;
import com.valrato.water.alarm.util.LogUtils;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.util.accountlink.ManualMergeService;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Merges the data of an existing account into the account the user signs in with.
 * <p>
 * The data of the user references is loaded first and written to the new account afterwards.
 */
public class AccountMergeService extends ManualMergeService {

	private static final String TAG = LogUtils.makeLogTag(AccountMergeService.class);

	private List<DatabaseReference> accountReferences;
	private List<DataSnapshot> snapshots;
	private HashMap<String, Cup> cupsToMerge;
	private HashMap<String, Object> updates;

	/**
	 * Loads every user node to be merged; the task completes once each reference has delivered one
	 * snapshot, or as soon as any read is cancelled.
	 */
	@Override
	public Task<Void> a() {
		final TaskCompletionSource<Void> source = new TaskCompletionSource<>();

		snapshots = new ArrayList<>(); // reset the list

		ValueEventListener readEventListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// The lists are filled from listener callbacks, so completion is counted by size
				// rather than by order of arrival.
				snapshots.add(dataSnapshot);
				if (snapshots.size() == accountReferences.size()) {
					source.setResult(null);
				}
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Logger.e(TAG, "error while loading data for merging accounts");
				CrashLogger.logException(databaseError.toException());
				// A failed read still completes the task, so the merge goes on with the snapshots
				// that did arrive.
				source.trySetResult(null);
			}
		};
		// The listeners are attached after this list is built, so the size check in onDataChange
		// always sees all twelve references.
		accountReferences = new ArrayList<>();

		// all references of the user which have to be transferred
		accountReferences.add(DbRefs.getProfileRef());
		accountReferences.add(DbRefs.getTargetsRef());
		accountReferences.add(DbRefs.getTargetsInfoRef());
		accountReferences.add(DbRefs.getWeightRef());
		accountReferences.add(DbRefs.getPregnancyRef());
		accountReferences.add(DbRefs.getNursingRef());
		accountReferences.add(DbRefs.getWeatherRef());
		accountReferences.add(DbRefs.getLifestyleRef());
		accountReferences.add(DbRefs.getFailedDrinkDeletionsRef());
		accountReferences.add(DbRefs.getDrinkLogsRef());
		accountReferences.add(DbRefs.getCupsRef());
		accountReferences.add(DbRefs.getDrinkLogsInfoRef());
		// start loading all references
		for (DatabaseReference ref : accountReferences) {
			ref.addListenerForSingleValueEvent(readEventListener);
		}

		return source.getTask();
	}

	@Override
	public Task<Void> a(IdpResponse response) {
		updates = new HashMap<>();
		cupsToMerge = null;

		for (DataSnapshot snapshot : snapshots) {
			// Nodes without a value or key are skipped, and any key not listed below is ignored.
			if (snapshot != null && snapshot.getValue() != null && !TextUtils.isEmpty(snapshot.getKey())) {
				String key = snapshot.getKey();
				if ("drnk".equals(key) || "drnk-i".equals(key)) {
					// those nodes are copied three levels deep
					addRefsForDepth(snapshot, 3);
				} else if ("trgt".equals(key) || "trgt-i".equals(key) || "wgt".equals(key) ||
						"prgnc".equals(key) || "nrsg".equals(key) || "wtr".equals(key) ||
						"lfstl".equals(key)) {
					// those nodes are copied two levels deep
					addRefsForDepth(snapshot, 2);
				} else if ("con-drnk-del-fail".equals(key)) {
					// this node is copied four levels deep
					addRefsForDepth(snapshot, 4);
				} else if ("prf".equals(key)) {
					// The profile node is copied two levels deep like the settings nodes.
					addRefsForDepth(snapshot, 2);
				} else if ("cps".equals(key)) {
					// cups are merged separately below so existing entries are not overwritten
					cupsToMerge = DbRefs.parseCups(snapshot);
				}
			}
		}

		// Clearing the snapshots means a second call without a new load writes nothing.
		snapshots.clear();

		// When cups are present, all updates, including the non-cup ones, are written inside this branch.
		if (cupsToMerge != null && cupsToMerge.size() > 0) {
			final TaskCompletionSource<Void> source = new TaskCompletionSource<>();

			// only add the cups which are not in the list of the current account yet
			DbRefs.getCupsRef().addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					HashMap<String, Cup> existingCups = DbRefs.parseCups(dataSnapshot);
					for (Cup cup : cupsToMerge.values()) {
						boolean alreadyInList = false;
						if (existingCups.size() > 0) {
							for (Cup existingCup : existingCups.values()) {
								// A cup counts as a duplicate when it matches an existing one in
								// everything except use count, favorite flag and id.
								if (existingCup.isSameExceptUseCountAndIsFavoriteAndId(cup)) {
									alreadyInList = true;
									break;
								}
							}
						}
						if (!alreadyInList) {
							updates.put("cps/" + cup.getId(), cup);
						}
					}

					// Writes run relative to the user reference, so every key holds a path such as
					// "cps/<id>".
					DbRefs.getUserRef().updateChildren(updates);
					source.setResult(null);
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					Logger.e(TAG, "error while transfer data for merging accounts");
					CrashLogger.logException(databaseError.toException());
					source.setResult(null);
				}
			});
			return source.getTask();
		}

		DbRefs.getUserRef().updateChildren(updates);
		return null;
	}

	/**
	 * Adds every child which lies at the given depth below the snapshot to the map of updates,
	 * keyed by its path relative to the user reference.
	 */
	private void addRefsForDepth(DataSnapshot snapshot, int depth) {
		if (snapshot == null || snapshot.getValue() == null || TextUtils.isEmpty(snapshot.getKey())) {
			return;
		}

		String rootKey = snapshot.getKey();
		DatabaseReference userRef = DbRefs.getUserRef();
		int currentDepth = 1;

		for (DataSnapshot child : snapshot.getChildren()) {
			if (child == null || child.getValue() == null || TextUtils.isEmpty(child.getKey())) {
				continue;
			}

			String childKey = child.getKey();
			// currentDepth is raised on entering a level and lowered on leaving it, so after each
			// child it returns to the same value.
			currentDepth++;
			if (currentDepth == depth) {
				// found reference with correct depth here
				Logger.debug(TAG, "addRef for depth: " + depth + " ref: " + snapshot.getRef());
				updates.put(userRef.child(rootKey).getKey() + "/" + userRef.child(rootKey).child(childKey).getKey(),
						child.getValue());
				currentDepth--;
			} else {
				// not at correct depth, continue deeper here
				for (DataSnapshot childChild : child.getChildren()) {
					if (childChild == null || childChild.getValue() == null || TextUtils.isEmpty(childChild.getKey())) {
						continue;
					}

					String childChildKey = childChild.getKey();
					currentDepth++;
					if (currentDepth == depth) {
						// found reference with correct depth here
						Logger.debug(TAG, "addRef for depth: " + depth + " ref: " + snapshot.getRef());
						updates.put(userRef.child(rootKey).getKey() + "/" + userRef.child(rootKey).child(childKey).getKey() + "/" +
										userRef.child(rootKey).child(childKey).child(childChildKey).getKey(),
								childChild.getValue());
						currentDepth--;
					} else {
						// not at correct depth, continue deeper here
						for (DataSnapshot childChildChild : childChild.getChildren()) {
							if (childChildChild == null || childChildChild.getValue() == null ||
									TextUtils.isEmpty(childChildChild.getKey())) {
								continue;
							}

							String childChildChildKey = childChildChild.getKey();
							currentDepth++;
							if (currentDepth == depth) {
								// found reference with correct depth here
								Logger.debug(TAG, "addRef for depth: " + depth + " ref: " + snapshot.getRef());
								updates.put(userRef.child(rootKey).getKey() + "/" + userRef.child(rootKey).child(childKey).getKey() + "/" +
												userRef.child(rootKey).child(childKey).child(childChildKey).getKey() + "/" +
												userRef.child(rootKey).child(childKey).child(childChildKey).child(childChildChildKey).getKey(),
										childChildChild.getValue());
								currentDepth--;
							} else {
								// too deep...
								throw new RuntimeException("Too deep: " + currentDepth + " of " + depth + " for ref: " + snapshot.getRef());
							}
						}
						// back to the level of the second children
						currentDepth--;
					}
				}
				// back to the level of the first children
				currentDepth--;
			}
		}
	}

}
