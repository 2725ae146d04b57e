// Stand-in for a compiler-outlined library log call named by app.tasks.TaskDispatcher (app.factory.LogHelper, from the Samsung Health data SDK; not in the tree).
package app.factory;

import android.util.Log;

public final class LogHelper {

    private LogHelper() {
    }

    /** Logs the message after its prefix as an error under the tag. */
    public static void log(String prefix, String message, String tag) {
        Log.e(tag, prefix + message);
    }
}
