// Stand-in for ZipoApps PremiumHelper's configuration (obfuscated name; not served): each key answers its default.
package c9;

public final class b_2 {

    /** A configuration key with the value it answers when nothing else was set. */
    public static final class Param {
        public final String key;
        public final Object defaultValue;

        public Param(String key, Object defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    /** Terms-and-conditions page. */
    public static final Param y = new Param("terms_url", "https://aqualog.example/terms");

    /** Privacy-policy page. */
    public static final Param z = new Param("privacy_url", "https://aqualog.example/privacy");

    /** Support e-mail address (none configured). */
    public static final Param SUPPORT_EMAIL = new Param("support_email", "");

    /** The value of a key as text: its default, since no configuration is loaded here. */
    public String h(Param param) {
        if (param == null || param.defaultValue == null) {
            return "";
        }
        return String.valueOf(param.defaultValue);
    }
}
