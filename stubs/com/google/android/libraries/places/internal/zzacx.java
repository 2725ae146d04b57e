// Stand-in for the protobuf encoder shaded into Places (com.google.android.libraries.places; not served) (obfuscated zzacx): the size of a varint.
package com.google.android.libraries.places.internal;

public final class zzacx {

    private zzacx() {
    }

    /** The bytes a value takes as an unsigned varint: 1 for 0 to 127, up to 5 for any int. */
    public static int zzA(int value) {
        if ((value & (~0 << 7)) == 0) {
            return 1;
        }
        if ((value & (~0 << 14)) == 0) {
            return 2;
        }
        if ((value & (~0 << 21)) == 0) {
            return 3;
        }
        if ((value & (~0 << 28)) == 0) {
            return 4;
        }
        return 5;
    }
}
