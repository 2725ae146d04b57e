/*
 * One click listener that picks its action by the type code given at construction and casts owner
 * to the class that action needs, so the code and owner must match or the cast fails. Type 0 opens
 * the premium gate from a WeatherChooserDialog's activity, and type 1 forwards the click to a
 * CupActivity. Any other type starts a one-minute countdown on a CountdownFragment.
 */
package target;

import android.view.View;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.ui.intake.CupActivity;

import countdown.CountdownFragment;
import premium.PremiumGate;

public final class ClickActionListener implements View.OnClickListener {
    public final int type;
    public final Object owner;

    public ClickActionListener(Object obj, int i) {
        this.type = i;
        this.owner = obj;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.owner;
        switch (this.type) {
            case 0: {
                String unused = WeatherChooserDialog.TAG;
                PremiumGate.show(((WeatherChooserDialog) obj).getActivity(), "auto-weather-premium");
                return;
            }
            case 1: {
                int i = CupActivity.REQUEST_CODE;
                ((CupActivity) obj).handleCupClick(view, true);
                return;
            }
            default: {
                CountdownFragment countdownFragment = (CountdownFragment) obj;
                // Starts the timer and swaps the start button (8, GONE) for the label (0,
                // VISIBLE). It shows 60 seconds, sets remainingMillis to 60000 to match, and
                // schedules the first tick 500 ms later on the fragment's handler.
                countdownFragment.controller.start(countdownFragment.requireActivity(), countdownFragment.timerId, true);
                countdownFragment.startButton.setVisibility(8);
                countdownFragment.countdownLabel.setVisibility(0);
                countdownFragment.countdownLabel.setText(String.format(countdownFragment.getString(R.string.take_a_sip_countdown), new Object[]{60L}));
                countdownFragment.remainingMillis = 60000L;
                countdownFragment.handler.postDelayed(countdownFragment.tick, 500L);
                return;
            }
        }
    }
}
