package app.dashboard;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Labels of a statistic page's x axis: the entries sit at positions 1, 2, ..., so a whole
 * position from 1 on is labelled with its number; the space around the entries has no label.
 */
public final class ResolutionResponder extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        int position = Math.round(value);
        // Only values within 0.01 of a whole position from 1 on get a label. So 3.004 reads "3",
        // while 2.5 and 0 read "".
        if (position < 1 || Math.abs(value - position) > 0.01f) {
            return "";
        }
        return String.valueOf(position);
    }
}
