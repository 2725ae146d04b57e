package goalcalculator;

/**
 * Bounds and messages for a number typed into an EditTextUnitSwitcher: one bound pair for metric
 * (ml, kg or years) and one for US (fl oz or lb), picked by the current unit id (2 is US). The
 * *IsError flags tell whether leaving the bounds is an error or only a warning.
 */
public class InputLimits {
    /** Unit system id the bounds are read for: 2 is US, anything else metric. */
    public int unit = -1;

    public int minMl;
    public int maxMl;
    public int minOz;
    public int maxOz;

    /** Shown when nothing was entered. */
    public String noInputMessage;

    public boolean tooMuchIsError;
    public String tooMuchMessage;

    public boolean tooLessIsError;
    public String tooLessMessage;

    /**
     * Nothing here checks that the minimum lies below the maximum.
     */
    public int getMin() {
        return unit == 2 ? minOz : minMl;
    }

    public int getMax() {
        return unit == 2 ? maxOz : maxMl;
    }

    /**
     * The low and high messages are the tooLess and tooMuch texts.
     */
    public String getTooLowMessage() {
        return tooLessMessage;
    }

    public String getTooHighMessage() {
        return tooMuchMessage;
    }
}
