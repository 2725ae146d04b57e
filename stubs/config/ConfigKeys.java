// Stand-in for ZipoApps PremiumHelper's ad-text configuration keys (renamed; not served): all default to empty text.
package config;

import c9.b_2;

public final class ConfigKeys {

    private ConfigKeys() {
    }

    public static final b_2.Param PRIMARY_TEXT = new b_2.Param("primary_text", "");
    public static final b_2.Param SECONDARY_TEXT = new b_2.Param("secondary_text", "");
    public static final b_2.Param TERTIARY_TEXT = new b_2.Param("tertiary_text", "");
    public static final b_2.Param QUATERNARY_TEXT = new b_2.Param("quaternary_text", "");
    public static final b_2.Param QUINARY_TEXT = new b_2.Param("quinary_text", "");
    public static final b_2.Param SENARY_TEXT = new b_2.Param("senary_text", "");
    public static final b_2.Param SEPTENARY_TEXT = new b_2.Param("septenary_text", "");
}
