package app.dashboard;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.NumberFormat;
import java.util.Locale;

import app.handlers.AppState;
import units.AmountConverter;
import units.UnitSystem;

/**
 * Labels of a statistic page's y axis: the values are nanolitres, shown in litres, or fluid
 * ounces for US users (the page plots US amounts in fluid ounces).
 */
public final class LeftAxisFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        // A new format for each label, so it follows the current default locale's separators.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        // Until AppState is ready the unit system is unknown, so labels fall back to litres.
        if (AppState.isReady() && AppState.getInstance().getUnitSystem() == UnitSystem.US) {
            format.setMaximumFractionDigits(0);
            return format.format(value);
        }
        format.setMaximumFractionDigits(1);
        // Worked example: NL_PER_ML is one million (nanolitres per millilitre), so 2,500,000,000
        // reads "2.5" followed by units[0].
        return format.format(value / (1000d * AmountConverter.NL_PER_ML)) + " " + AmountConverter.units[0];
    }
}
