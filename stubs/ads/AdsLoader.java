// Stand-in for ZipoApps PremiumHelper's native-ad loader (renamed; not served): holds the waiting continuations, loads no ad.
package ads;

import com.zipoapps.premiumhelper.util.PremiumResult;

import kotlinx.coroutines.CancellableContinuation;

public final class AdsLoader {

    private AdsLoader() {
    }

    /** Waits for a loaded ad. */
    public static final class Loaded {
        public final CancellableContinuation<PremiumResult<Object>> continuation;

        public Loaded(CancellableContinuation<PremiumResult<Object>> continuation) {
            this.continuation = continuation;
        }
    }

    /** Waits for a failed load. */
    public static final class Failed {
        public final CancellableContinuation<PremiumResult<Object>> continuation;

        public Failed(CancellableContinuation<PremiumResult<Object>> continuation) {
            this.continuation = continuation;
        }
    }
}
