// Stand-in for a Vungle ads SDK loader runnable (obfuscated internal.load.d_2; the SDK is not served): made with its arguments, it runs nothing.
package com.vungle.ads.internal.load;

public class d_2 implements Runnable {

    public d_2(Object owner, Object timer, Object source, Object listener, int kind) {
    }

    @Override
    public void run() {
    }
}
