package units;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats an amount in nanolitres for display in one unit system: "250 ml" and "1.5 L" in metric,
 * "8 fl. oz" in US. The public flags are set by callers before formatting.
 */
public final class AmountFormatter {

    private static final long NL_PER_LITRE = 1000L * AmountConverter.NL_PER_ML;

    private final UnitSystem unitSystem;

    /** Appends the unit label ("ml", "L", "fl. oz"); cleared for bare numbers. */
    public boolean showUnit = true;

    /**
     * Rounds to the display step: whole millilitres, litres to two decimals and whole fluid
     * ounces. When cleared, litres keep three decimals and fluid ounces one.
     */
    public boolean rounding = true;

    /** Hides trailing zero decimals ("2 L" rather than "2.00 L"). */
    public boolean hidden = true;

    /** Groups thousands ("1,000"); cleared for plain digits. */
    public boolean grouping = true;

    public AmountFormatter(UnitSystem unitSystem) {
        this.unitSystem = unitSystem == null ? UnitSystem.DEFAULT : unitSystem;
    }

    public String format(long amountNl) {
        String number;
        String unit;
        // US never switches to a larger unit, so 2 L shows as "68 fl. oz".
        if (unitSystem == UnitSystem.US) {
            number = formatNumber(amountNl / (double) AmountConverter.NL_PER_FL_OZ, rounding ? 0 : 1);
            unit = "fl. oz";
        } else if (Math.abs(amountNl) >= NL_PER_LITRE) {
            number = formatNumber(amountNl / (double) NL_PER_LITRE, rounding ? 2 : 3);
            unit = AmountConverter.units[0];
        } else {
            // Millilitres are always whole, whatever rounding is set to.
            number = formatNumber(amountNl / (double) AmountConverter.NL_PER_ML, 0);
            unit = AmountConverter.units[1];
        }
        return showUnit ? number + " " + unit : number;
    }

    private String formatNumber(double value, int decimals) {
        // A new format is made per call, so flag changes apply to the next format. Separators
        // follow the default locale, e.g. "1,5 L" in German.
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        numberFormat.setGroupingUsed(grouping);
        numberFormat.setMaximumFractionDigits(decimals);
        // With hidden cleared, 2 L shows as "2.00 L", or "2.000 L" without rounding.
        numberFormat.setMinimumFractionDigits(hidden ? 0 : decimals);
        return numberFormat.format(value);
    }
}
