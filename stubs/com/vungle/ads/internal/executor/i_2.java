// Stand-in for a Vungle ads SDK internal executor (obfuscated executor.i_2; the SDK is not served): runs nothing.
package com.vungle.ads.internal.executor;

public class i_2 {
}
