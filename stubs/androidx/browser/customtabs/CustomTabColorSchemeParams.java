// Stand-in for androidx.browser CustomTabColorSchemeParams (Custom Tabs, not served): the colours of a Custom Tab as intent extras.
package androidx.browser.customtabs;

import android.os.Bundle;

/**
 * Toolbar colour of a Custom Tab. The real toBundle() is package-private; the app reaches it through
 * the Custom Tabs intent builder that R8 inlined into FitbitConnection.
 */
public final class CustomTabColorSchemeParams {

    public final Integer toolbarColor;

    CustomTabColorSchemeParams(Integer toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    /** The colours set, as the extras a Custom Tab reads; empty when none is set. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (toolbarColor != null) {
            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
        }
        return bundle;
    }

    /**
     * Only the toolbar colour can be set; the public builder also sets navigation bar colours.
     */
    public static final class Builder {
        private Integer toolbarColor;

        public Builder setToolbarColor(int color) {
            toolbarColor = color;
            return this;
        }

        public CustomTabColorSchemeParams build() {
            return new CustomTabColorSchemeParams(toolbarColor);
        }
    }
}
