// Stand-in for androidx.activity ComponentActivity.ReportFullyDrawnExecutorApi16Impl (activity 1.7+; the pinned activity 1.2.4 has no fully-drawn executor).
package androidx.activity;

/** Holds the runnable that runs once the activity's first frame after it is drawn. */
public class ReportFullyDrawnExecutorApi16Impl {
    public Runnable mRunnable;
}
