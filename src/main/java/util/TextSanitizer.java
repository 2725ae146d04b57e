package util;

/**
 * Cleans text that is stored or compared: surrounding whitespace is removed and an empty result
 * becomes null, so "no text" has one form. Also holds the float rounding that the scaled drawable
 * uses.
 */
public final class TextSanitizer {

    private TextSanitizer() {
    }

    /**
     * Trimmed text, or null when the text is null, empty or only whitespace.
     */
    public static String sanitize(String text) {
        if (text == null) {
            return null;
        }
        // trim only removes characters up to U+0020, so a non-breaking space survives.
        String trimmed = text.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /** Rounds to the nearest int, halves up; 60.5f gives 61. */
    public static int round(float value) {
        // Halves go towards positive infinity, so -0.5f gives 0.
        return Math.round(value);
    }
}
