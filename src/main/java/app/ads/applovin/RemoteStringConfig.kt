/*
 * Supplies seven text values, each read from the PremiumHelper remote config under its own
 * ConfigKeys key. Every getter follows the same path: it fetches the shared PremiumHelper
 * instance, looks up its key, casts the result to String and maps an empty value to the
 * empty-string fallback. The remote flag is accepted but never read.
 */
package app.ads.applovin

import ads.StringConfigBase
import config.ConfigKeys
import com.zipoapps.premiumhelper.PremiumHelper

class RemoteStringConfig : StringConfigBase() {
    override fun getPrimaryText(remote: Boolean): String {
        val premiumHelper = PremiumHelper.getInstance()
        val key = ConfigKeys.PRIMARY_TEXT
        val value = premiumHelper.remoteConfig.get(key)

        // A value of length zero becomes null and then falls back to an empty string, so an empty
        // stored value and the fallback look the same. A null or non-String value makes the cast
        // throw.
        return (if ((value as String).length <= 0) null else value) ?: ""

    }

    override fun getSecondaryText(remote: Boolean): String {
        val premiumHelper = PremiumHelper.getInstance()
        val key = ConfigKeys.SECONDARY_TEXT
        val value = premiumHelper.remoteConfig.get(key)

        return (if ((value as String).length <= 0) null else value) ?: ""

    }

    override fun getTertiaryText(remote: Boolean): String {
        val premiumHelper = PremiumHelper.getInstance()
        val key = ConfigKeys.TERTIARY_TEXT
        val value = premiumHelper.remoteConfig.get(key)

        return (if ((value as String).length <= 0) null else value) ?: ""
    }

    override fun getQuaternaryText(remote: Boolean): String {
        val premiumHelper = PremiumHelper.getInstance()
        val key = ConfigKeys.QUATERNARY_TEXT
        val value = premiumHelper.remoteConfig.get(key)

        return (if ((value as String).length <= 0) null else value) ?: ""

    }

    override fun getQuinaryText(remote: Boolean): String {
        val premiumHelper = PremiumHelper.getInstance()
        val key = ConfigKeys.QUINARY_TEXT
        val value = premiumHelper.remoteConfig.get(key)

        return (if ((value as String).length <= 0) null else value) ?: ""
    }

    override fun getSenaryText(remote: Boolean): String {
        val premiumHelper = PremiumHelper.getInstance()
        val key = ConfigKeys.SENARY_TEXT
        val value = premiumHelper.remoteConfig.get(key)

        return (if ((value as String).length <= 0) null else value) ?: ""

    }

    override fun getSeptenaryText(remote: Boolean): String {
        val premiumHelper = PremiumHelper.getInstance()
        val key = ConfigKeys.SEPTENARY_TEXT
        val value = premiumHelper.remoteConfig.get(key)

        // A stored text with at least one character is returned unchanged.
        return (if ((value as String).length <= 0) null else value) ?: ""

    }

}
