package app.factory;

/**
 * Joins strings, mostly database paths for multi-path updates ("users/" + uid + "/trgt-i/" +
 * day) and preference or extra keys. The compiler had outlined these joins into helpers that
 * the callers name in several ways.
 */
public final class RefPaths {

    private RefPaths() {
    }

    /**
     * The parts joined in order; a null part reads "null".
     */
    public static String concat(String... parts) {
        // No separators are added. Callers put "/" in the parts themselves, for example "users/",
        // uid, "/trgt-i/", day.
        return begin(parts).toString();
    }

    /**
     * The builder's text followed by the parts.
     */
    public static String concat(StringBuilder builder, String... parts) {
        // The given builder is changed and keeps the appended parts after the call.
        append(builder, parts);
        return builder.toString();
    }

    /** Same as concat. */
    public static String build(String... parts) {
        return concat(parts);
    }

    /** Same as concat. */
    public static String build(StringBuilder builder, String... parts) {
        return concat(builder, parts);
    }

    /**
     * A new builder holding the parts, for callers that append more.
     */
    public static StringBuilder begin(String... parts) {
        StringBuilder builder = new StringBuilder();
        append(builder, parts);
        return builder;
    }

    /**
     * Appends the parts to the builder.
     */
    public static void append(StringBuilder builder, String... parts) {
        // No parts append nothing, and a null part appends "null". A null array itself throws
        // NullPointerException.
        for (String part : parts) {
            builder.append(part);
        }
    }
}
