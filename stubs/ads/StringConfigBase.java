// Stand-in for ZipoApps PremiumHelper's ad-text configuration base (renamed; not served).
package ads;

public abstract class StringConfigBase {

    public abstract String getPrimaryText(boolean remote);

    public abstract String getSecondaryText(boolean remote);

    public abstract String getTertiaryText(boolean remote);

    public abstract String getQuaternaryText(boolean remote);

    public abstract String getQuinaryText(boolean remote);

    public abstract String getSenaryText(boolean remote);

    public abstract String getSeptenaryText(boolean remote);
}
