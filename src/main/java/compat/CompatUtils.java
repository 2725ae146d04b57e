package compat;

import android.graphics.ImageDecoder;
import android.view.DisplayCutout;

/**
 * Static wrappers around ImageDecoder and DisplayCutout calls
 */
public final class CompatUtils {

    /**
     * Sets a fixed allocator constant on the given decoder.
     */
    public static void setAllocator(ImageDecoder imageDecoder) {
        imageDecoder.setAllocator(3);
    }

    public static void getSafeInsetBottom(DisplayCutout displayCutout) {
        // the returned inset is not used
        displayCutout.getSafeInsetBottom();
    }

}
