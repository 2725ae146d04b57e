package units;

import java.util.Locale;

/**
 * Conversions of drink amounts. Amounts are stored in nanolitres (1 ml = 1,000,000 nl); one US
 * fluid ounce is 29,573,529 nl, the value the cup tables use (8 fl oz = 236,588,232 nl).
 */
public final class AmountConverter {

    public static final long NL_PER_ML = 1000000L;
    public static final long NL_PER_FL_OZ = 29573529L;

    /** Metric labels: index 0 for litres, index 1 for millilitres. */
    public static final String[] units = {"L", "ml"};
    /**
     * This is the same array as units, not a copy, so changing an entry through either name
     * changes both.
     */
    public static final String[] unitLabels = units;

    private AmountConverter() {
    }

    /**
     * Converts a stored amount to the given unit system: the result stays in nanolitres but lies
     * on that system's grid, whole millilitres for metric and whole fluid ounces for US. For
     * example 250 ml becomes 8 fl oz (236,588,232 nl) in US. A null system counts as DEFAULT.
     */
    public static long convert(UnitSystem unitSystem, long amountNl) {
        // Anything but US, null included, uses the millilitre grid.
        long step = unitSystem == UnitSystem.US ? NL_PER_FL_OZ : NL_PER_ML;
        // Rounds to the nearest step, halves up: 250,000,000 nl / 29,573,529 = 8.45 gives 8 fl oz,
        // which is 236,588,232 nl.
        return Math.round(amountNl / (double) step) * step;
    }

    /** Same as convert; the name used by the target parts. */
    public static long convertForUnit(UnitSystem unitSystem, long amountNl) {
        return convert(unitSystem, amountNl);
    }

    /** Same as convert for a value read from the database; a missing value is 0. */
    public static long convertAmount(UnitSystem unitSystem, Long amountNl) {
        return amountNl == null ? 0L : convert(unitSystem, amountNl);
    }

    /**
     * Temperature text for a value in degrees Celsius, e.g. "21 °C", or "70 °F" for US. A null
     * temperature gives an empty text.
     */
    public static String formatTemperature(Integer celsius, UnitSystem unitSystem) {
        if (celsius == null) {
            return "";
        }
        if (unitSystem == UnitSystem.US) {
            // celsius * 9 is int arithmetic before the double division, so 21 gives 189 / 5.0 + 32
            // = 69.8, rounded to 70. Math.round returns a long, which %d takes.
            return String.format(Locale.getDefault(), "%d °F", Math.round(celsius * 9 / 5.0 + 32));
        }
        return String.format(Locale.getDefault(), "%d °C", celsius);
    }

    static long flOzToNl(double flOz) {
        // Rounds to whole nanolitres, so 12.0 fl oz gives 354,882,348.
        return Math.round(flOz * NL_PER_FL_OZ);
    }

    static long nlToMl(long amountNl) {
        // Halves round up: 1,500,000 nl gives 2 ml and 499,999 nl gives 0.
        return Math.round(amountNl / (double) NL_PER_ML);
    }

    /** Metric amounts. */
    public static final class Metric {
        private Metric() {
        }

        /** Nanolitres to whole millilitres. */
        public static long toMilliliters(long amountNl) {
            return nlToMl(amountNl);
        }
    }

    /** US amounts. */
    public static final class Us {
        private Us() {
        }

        /** Whole fluid ounces to nanolitres. */
        public static long toAmount(int flOz) {
            return flOzToNl(flOz);
        }
    }

    /**
     * Fluid ounces into nanolitres, and nanolitres into millilitres for display. Despite the
     * name, no weights: the callers pass drink amounts (12 fl oz interval amount, 70 fl oz daily
     * target).
     */
    public static final class PoundsConversion {
        private PoundsConversion() {
        }

        /** Whole fluid ounces to nanolitres. */
        public static long toMl(int flOz) {
            return flOzToNl(flOz);
        }

        /** Fluid ounces to nanolitres, e.g. 12.0 gives 354,882,348. */
        public static long toNl(double flOz) {
            return flOzToNl(flOz);
        }

        /** Fluid ounces to nanolitres, e.g. 70.0 gives 2,070,147,030. */
        public static long poundsToNanoliters(double flOz) {
            return flOzToNl(flOz);
        }

        /** Nanolitres to millilitres with fractions, e.g. 1,500,000,000 gives 1500.0. */
        public static float convert(long amountNl) {
            return amountNl / (float) NL_PER_ML;
        }

        /** Nanolitres to whole millilitres. */
        public static long fromMl(long amountNl) {
            return nlToMl(amountNl);
        }
    }

    /** Fluid ounces for display. */
    public static final class OuncesConversion {
        private OuncesConversion() {
        }

        /** Nanolitres to whole fluid ounces. */
        public static long fromMl(long amountNl) {
            // Rounds to the nearest ounce, so 250 ml (250,000,000 nl) gives 8.
            return Math.round(amountNl / (double) NL_PER_FL_OZ);
        }
    }
}
