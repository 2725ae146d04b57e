/*
 * Handles the value query on the signed-in user's data once a goal is picked. If the first child
 * parses into a DailyRecord with a sum amount, that record becomes AppState.latestTarget, the
 * listener is detached, and the flow goes on to ProActivity, or leaves it to onResume when the
 * activity is paused. Otherwise a sync starts with the chosen unit and goal; the listener stays
 * attached, so a later change to the data calls onDataChange again.
 */
package com.valrato.water.alarm.ui.firstuse;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.pro.ProActivity;
import com.google.firebase.auth.FirebaseAuth;

import e.CrashLogger;

import kotlin.collections.CollectionsKt;

import dates.DateFormats;

import app.AppContext;
import app.handlers.AppState;
import settings.AppSettings;

import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;

class TargetLoadCallback implements ValueEventListener
{
	/**
	 * Gives access to the activity and to the chosen goal.
	 */
	final UserAuthListener outer;
	private final FirebaseAuth auth;

	/**
	 * End target loading and save to memory of the Quick Goal activity.
	 */
	TargetLoadCallback(UserAuthListener outer, FirebaseAuth auth)
	{
		this.outer = outer;
		this.auth = auth;
	}

	@Override
	public void onDataChange(DataSnapshot dataSnapshot)
	{
		DailyRecord target = null;
		try
		{
			// Only the first child is read, and its key is parsed as the record's day.
			DataSnapshot snapshot = CollectionsKt.firstOrNull(dataSnapshot.getChildren());
			target = snapshot != null ? snapshot.getValue(DailyRecord.class) : null;
			if (target != null && !TextUtils.isEmpty(snapshot.getKey()))
			{
				target.withDay(DateFormats.parse(snapshot.getKey()));
			}
		}
		catch (Exception e)
		{
			// Any parse failure is logged and treated like an empty account, so it goes on to the
			// sync branch.
			CrashLogger.logException(new RuntimeException("failed to parse target in quick-goal. corrupt data in v4-migration? user-id: " + this.auth.getCurrentUser().getUid()));
			target = null;
		}
		if (target != null && target.getSumAmount() != null)
		{
			AppState.get().latestTarget = target;

			// Set before the pause check, so onResume still opens the main screen after a return.
			this.outer.activity.targetLoaded = true;

			// Detached here so that later changes to the data do not run this callback again.
			this.outer.activity.userDataQuery.removeEventListener(this.outer.activity.userDataListener);
			this.outer.activity.userDataQuery = null;
			this.outer.activity.userDataListener = null;

			// be sure to not continue/show anything when we are paused
			if (this.outer.activity.paused)
			{
				return;
			}

			// open next screen
			AppSettings.get(this.outer.activity).markFirstUse();
			Intent intent = ProActivity.createIntent(this.outer.activity, 0, 51);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.outer.activity.startActivity(intent);
			this.outer.activity.finish();
		}
		else
		{
			// new empty account
			AppContext.sync().startSync(this.outer.activity.getApplicationContext(), this.auth.getCurrentUser(), this.outer.activity.unit, this.outer.goal, 20, null, null, null);
		}
	}

	@Override
	public void onCancelled(DatabaseError error)
	{
		// Logs the error, tells the user, and unlocks the controls with finishing cleared so that
		// a goal can be saved again.
		CrashLogger.logException(error.toException());

		Toast.makeText(this.outer.activity, R.string.intro_start_now_failed, Toast.LENGTH_LONG).show();

		QuickGoalActivity.enableButtons(this.outer.activity);
		this.outer.activity.finishing = false;
	}
}
