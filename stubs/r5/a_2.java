// Stand-in for Firebase Crashlytics' stack-trace trimming strategy (obfuscated name; not served).
package r5;

public interface a_2 {

    /** Returns the frames to keep of a long stack trace. */
    StackTraceElement[] d(StackTraceElement[] elements);
}
