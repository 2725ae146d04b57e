// Stand-in for ZipoApps PremiumHelper's remote config (not served): answers each key's default.
package com.zipoapps.premiumhelper;

import c9.b_2;

public final class RemoteConfig {

    RemoteConfig() {
    }

    /** No remote values are fetched, so every key answers its default. */
    public Object get(b_2.Param param) {
        return param == null ? null : param.defaultValue;
    }
}
