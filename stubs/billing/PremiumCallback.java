// Stand-in for a ZipoApps PremiumHelper merged callback (renamed into billing; not served): kind 3 ends the app-start skip.
package billing;

import com.zipoapps.premiumhelper.e_2;

public final class PremiumCallback implements Runnable {

    public final Object target;
    public final int kind;

    public PremiumCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3 && target instanceof e_2) {
            ((e_2) target).n.g = false;
        }
    }
}
