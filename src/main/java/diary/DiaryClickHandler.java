/*
 * Routes clicks from three kinds of screen through one listener, picking the branch by the kind
 * number given with the target. Kind 0 treats the target as a DiaryDayFragment and opens the
 * intake screen for that day, kind 1 treats it as a CupActivity and opens the cup list, and any
 * other kind hands the click to a ProfileFragment. The target must be of the class its kind
 * expects, or the cast in onClick throws.
 */
package diary;

import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.valrato.water.alarm.ui.intake.CupActivity;
import com.valrato.water.alarm.ui.intake.CupsActivity;
import com.valrato.water.alarm.ui.intake.IntakeActivity;

import profile.ProfileFragment;

public final class DiaryClickHandler implements View.OnClickListener {
	public final int kind;
	public final Object target;

	public DiaryClickHandler(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}


	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0: {
				DiaryDayFragment fragment = (DiaryDayFragment) target;
				// Nothing happens until the fragment reports its tutorial shown; before leaving,
				// the fragment is marked not resumed and drops its subscriptions.
				if (fragment.isTutorialShown()) {
					fragment.resumed = false;
					fragment.unsubscribeAll();

					final ComponentActivity activity = fragment.getActivity();
					if (activity != null) {
						// The result returns to the activity under request code 1004.
						activity.startActivityForResult(IntakeActivity.createIntent(activity,
								83,
								fragment.diaryDay.day.getMillis(),
								1), 1004);
					}
				}
				break;
			}
			case 1: {
				ComponentActivity activity = (CupActivity) target;
				Intent intent = new Intent(activity, CupsActivity.class);
				// The extra is set false and the result comes back under request code 1008.
				intent.putExtra("cups.startcupactivity", false);
				activity.startActivityForResult(intent, 1008);
				break;
			}
			default:
				((ProfileFragment) target).handleClick();
				break;
		}
	}
}
