// Stand-in for Firebase common's library version component (renamed versions.ComponentInfo; firebase-common is not served): how a version tag is read from the context.
package versions;

import android.content.Context;

public final class ComponentInfo {

    private ComponentInfo() {
    }

    /** Reads a tag value, such as the installer or the device type, from the context. */
    public interface ValueExtractor {
        String extract(Context context);
    }
}
