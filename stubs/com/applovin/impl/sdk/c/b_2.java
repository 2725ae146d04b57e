// Stand-in for an AppLovin SDK setting (obfuscated impl.sdk.c.b_2; the SDK is not served): a key and its default value.
package com.applovin.impl.sdk.c;

public final class b_2 {

    public final String key;
    public final Object defaultValue;

    private b_2(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /** A setting with its key and default value. */
    public static b_2 a(String key, Object defaultValue) {
        return new b_2(key, defaultValue);
    }
}
