// Stand-in for an obfuscated helper (k3.c_2) that HealthConnectUtil calls just before it leaves for the Play Store page; read, unsure, as PremiumHelper's "ignore the next app start" (zipoapps, not served), which FitbitConnection calls the same way before its Custom Tab.
package k3;

public final class c_2 {

    private c_2() {
    }

    /** Leaving the app for another screen shows no relaunch screen on return. */
    public static void a() {
        com.zipoapps.premiumhelper.d_2.a();
    }
}
