package logging;

/** Log tags of the app's classes. */
public final class LogUtils {

    private static final String PREFIX = "hc_";
    /** Longest tag android.util.Log accepts. */
    private static final int MAX_TAG_LENGTH = 23;

    private LogUtils() {
    }

    /** The tag for a class name: prefixed, cut to the length Log accepts. */
    public static String makeLogTag(String name) {
        String tag = PREFIX + name;
        // Long names are cut: with the 3-letter prefix only 20 letters of the name remain, so two
        // names that share their first 20 letters get the same tag.
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }
}
