package countdown;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrato.water.alarm.R;

import target.ClickActionListener;

/**
 * "Take a sip" countdown: its start button (ClickActionListener, kind 2) starts the host's timer
 * of the id {@link #timerId} through {@link #controller} and counts 60 seconds down in the label;
 * at zero the label goes and the start button is back.
 */
public class CountdownFragment extends Fragment {

    /** Starts the timer a countdown stands for (the host's reminder after the countdown). */
    public interface Controller {
        void start(Activity activity, int timerId, boolean notify);
    }

    public static final String ARG_TIMER_ID = "countdown_timer_id";

    /** The host activity when it is a Controller; otherwise the countdown only counts. */
    public Controller controller = new Controller() {
        @Override
        public void start(Activity activity, int timerId, boolean notify) {
            // Only a host activity that implements Controller is told; with any other host the
            // countdown only counts.
            if (activity instanceof Controller) {
                ((Controller) activity).start(activity, timerId, notify);
            }
        }
    };
    public int timerId;
    public View startButton;
    public TextView countdownLabel;
    /**
     * Milliseconds left; tick takes 500 off each step and stops at 0.
     */
    public long remainingMillis = 0L;
    /**
     * Main looper, so tick runs on the UI thread and may touch the views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** One step of 500 ms: the label shows the whole seconds left. */
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With the view gone or the fragment detached, the chain stops without posting again.
            if (countdownLabel == null || !isAdded()) {
                return;
            }
            remainingMillis -= 500L;
            if (remainingMillis <= 0L) {
                remainingMillis = 0L;
                countdownLabel.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                return;
            }
            // Rounds up, so the label never shows 0 while time is left: 1,500 ms shows 2 and 500
            // ms shows 1.
            countdownLabel.setText(String.format(getString(R.string.take_a_sip_countdown),
                    (remainingMillis + 999L) / 1000L));
            handler.postDelayed(this, 500L);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing key give timer id 0.
        timerId = getArguments() == null ? 0 : getArguments().getInt(ARG_TIMER_ID, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        Button button = new Button(inflater.getContext());
        // Before any countdown the button shows the full 60 seconds.
        button.setText(String.format(getString(R.string.take_a_sip_countdown), 60L));
        button.setOnClickListener(new ClickActionListener(this, 2));
        startButton = button;
        countdownLabel = new TextView(inflater.getContext());
        countdownLabel.setVisibility(View.GONE);
        root.addView(startButton);
        root.addView(countdownLabel);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Removes pending ticks, so none runs against the views set to null below.
        handler.removeCallbacks(tick);
        startButton = null;
        countdownLabel = null;
        super.onDestroyView();
    }
}
