/*
 * Fills, once when the class loads, a table indexed by each MethodToInvoke ordinal that gives
 * seven of its constants the fixed numbers 1 to 7 in listing order. Each assignment sits in its
 * own try block, so a constant missing from the enum at run time throws NoSuchFieldError, which
 * skips only that entry and leaves its slot at 0 instead of failing class initialization.
 */
package androidx.health.platform.client.proto;

/**
 * Maps each {@link GeneratedMessageLite.MethodToInvoke} constant to its switch index.
 */
public final class y_2 {
    /**
     * Sized from values().length, so every ordinal has a slot; any constant not assigned below
     * keeps the default 0.
     */
    public static final int[] $SwitchMap$androidx$health$platform$client$proto$GeneratedMessageLite$MethodToInvoke =
            new int[GeneratedMessageLite.MethodToInvoke.values().length];

    static {
        try {
            // Example: NEW_MUTABLE_INSTANCE gets 1 at whatever index its ordinal gives, so the
            // table does not depend on where that constant sits in the enum.
            $SwitchMap$androidx$health$platform$client$proto$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$androidx$health$platform$client$proto$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.NEW_BUILDER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$androidx$health$platform$client$proto$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.BUILD_MESSAGE_INFO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$androidx$health$platform$client$proto$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$androidx$health$platform$client$proto$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.GET_PARSER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$androidx$health$platform$client$proto$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.GET_MEMOIZED_IS_INITIALIZED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            // Gets 7, the last number; the values follow the order of these blocks, not the enum
            // ordinals.
            $SwitchMap$androidx$health$platform$client$proto$GeneratedMessageLite$MethodToInvoke[GeneratedMessageLite.MethodToInvoke.SET_MEMOIZED_IS_INITIALIZED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
