package com.valrato.water.alarm.ui.achievements;

import android.os.Bundle;
import android.widget.TextView;

import com.valrato.water.alarm.R;

import app.ui.BaseActivity;

/**
 * The popup that celebrates an achievement: the number of days the goal was met.
 */
public class AchievementDialogActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement_dialog);
        // Same key AchievementCheckerActivity returns its count under; 0 when absent.
        int goals = getIntent().getIntExtra("achievement_goals", 0);
        ((TextView) findViewById(R.id.achievement_text)).setText(getString(R.string.achievement_dialog_text, goals));
        // Closing is the only action the popup offers.
        findViewById(R.id.achievement_ok).setOnClickListener(v -> finish());
    }
}
