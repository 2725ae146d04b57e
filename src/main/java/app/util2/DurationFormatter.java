package app.util2;

import java.io.PrintWriter;

/**
 * Helpers for formatting time intervals.
 */
public final class DurationFormatter {

    /** Lock guarding the shared buffer used by {@link #writeDuration(long, PrintWriter)}. */
    public static final Object sTmpFormatBufferLock = new Object();
    /**
     * 24 chars fit the longest output below 1000 days, "+999d23h59m59s999ms", which is 19 chars.
     */
    public static char[] sTmpFormatBuffer = new char[24];

    /**
     * Writes a time duration complete with sign (+ for positive, - for negative) and unit suffixes
     * for days, hours, minutes, seconds and millis. For example "+1d2h3m4s5ms".
     * @param duration the elapsed time to print.
     * @param pw the PrintWriter to print to.
     */
    public static void writeDuration(long duration, PrintWriter pw) {
        synchronized (sTmpFormatBufferLock) {
            // The String copies the chars out of the shared buffer before the lock is released.
            pw.print(new String(sTmpFormatBuffer, 0, formatDuration(duration)));
        }
    }

    /** Formats {@code duration} into the shared buffer and returns the number of chars written. */
    public static int formatDuration(long duration) {
        if (sTmpFormatBuffer.length < 0) {
            sTmpFormatBuffer = new char[0];
        }
        final char[] tmpFormatBuffer = sTmpFormatBuffer;

        // Zero prints as "0", with no sign or unit.
        if (duration == 0) {
            tmpFormatBuffer[0] = '0';
            return 1;
        }

        final char sign;
        if (duration > 0) {
            sign = '+';
        } else {
            sign = '-';
            duration = -duration;
        }

        int millis = (int) (duration % 1000);
        int seconds = (int) Math.floor(duration / 1000);
        int days = 0, hours = 0, minutes = 0;

        // Units are taken largest first. For example, 93784005 ms gives 1 d, 2 h, 3 m, 4 s and 5
        // ms, printed as "+1d2h3m4s5ms".
        if (seconds > 24 * 60 * 60) {
            days = seconds / (24 * 60 * 60);
            seconds -= days * 24 * 60 * 60;
        }
        if (seconds > 60 * 60) {
            hours = seconds / (60 * 60);
            seconds -= hours * 60 * 60;
        }
        if (seconds > 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        int pos = 0;
        tmpFormatBuffer[pos++] = sign;

        pos = appendDigits(tmpFormatBuffer, days, 'd', pos, false, 0);
        // Once any unit has been written, pos is past 1, so later units print even when zero. For
        // example, 86405000 ms prints as "+1d0h0m5s0ms".
        pos = appendDigits(tmpFormatBuffer, hours, 'h', pos,
                pos != 1, 0);
        pos = appendDigits(tmpFormatBuffer, minutes, 'm', pos,
                pos != 1, 0);
        pos = appendDigits(tmpFormatBuffer, seconds, 's', pos,
                pos != 1, 0);
        // Millis are always written. This 'm' and the 's' below form the "ms" suffix.
        pos = appendDigits(tmpFormatBuffer, millis, 'm', pos, true, 0);
        tmpFormatBuffer[pos++] = 's';
        return pos;
    }

    /**
     * Record digits to an output char array beginning at position {@code startPos} and returns the
     * updated position after recording.
     *
     * @param always if {@code false}, doesn't write anything for values of zero or less.
     */
    public static int appendDigits(char[] buf, int val, char suffix, int startPos,
            boolean always, int zeroPad) {
        // Expects 0 to 999, since only hundreds, tens and units digits are written.
        if (!always && val <= 0) {
            return startPos;
        }
        int pos = startPos;
        if ((always && zeroPad >= 3) || val > 99) {
            int dig = val / 100;
            buf[pos] = (char) ('0' + dig);
            pos++;
            val -= dig * 100;
        }
        // startPos != pos forces the tens digit after a hundreds digit, so 105 prints as "105",
        // not "15".
        if ((always && zeroPad >= 2) || val > 9 || startPos != pos) {
            int dig = val / 10;
            buf[pos] = (char) ('0' + dig);
            pos++;
            val -= dig * 10;
        }
        buf[pos] = (char) ('0' + val);
        pos++;
        buf[pos] = suffix;
        pos++;
        return pos;
    }

}
