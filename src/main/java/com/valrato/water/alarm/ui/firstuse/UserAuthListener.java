/*
 * Runs once after saveGoal: it unregisters itself, restores the goal controls when there is no
 * user, and otherwise attaches a TargetLoadCallback to the user's query from AuthHelper.
 */
package com.valrato.water.alarm.ui.firstuse;

import android.widget.Toast;

import com.valrato.water.alarm.R;
import com.google.firebase.auth.FirebaseAuth;

import e.CrashLogger;

import com.google.firebase.auth.FirebaseUser;

import q3.AuthHelper;

/**
 * Waits for the user to be detected by the Firebase SDK.
 */
class UserAuthListener implements FirebaseAuth.AuthStateListener
{
	final QuickGoalActivity activity;
	/**
	 * Goal amount chosen on the quick goal screen, passed on to the sync for a new account.
	 */
	final long goal;

	UserAuthListener(QuickGoalActivity activity, long goal)
	{
		this.activity = activity;
		this.goal = goal;
	}

	@Override
	public void onAuthStateChanged(FirebaseAuth firebaseAuth)
	{
		// Removed first, so later sign-in changes never run this again.
		firebaseAuth.removeAuthStateListener(this);

		FirebaseUser user = firebaseAuth.getCurrentUser();
		if (user == null)
		{
			CrashLogger.logException(new RuntimeException("failed to get user in finishing quick-goal"));

			Toast.makeText(this.activity, R.string.intro_start_now_failed, Toast.LENGTH_LONG).show();

			QuickGoalActivity.enableButtons(this.activity);
			this.activity.finishing = false;
			return;
		}

		// Listener and query are stored on the activity before registering, so TargetLoadCallback
		// can detach them.
		this.activity.userDataListener = new TargetLoadCallback(this, firebaseAuth);
		this.activity.userDataQuery = AuthHelper.queryFor(user);
		this.activity.userDataQuery.addValueEventListener(this.activity.userDataListener);
	}
}
