/*
 * Defines a lite protobuf message carrying a single string field, number 1, together with a
 * presence-bit word. The runtime drives it through j, which creates instances and builders, names
 * the fields for the schema and returns one lazily built parser. t parses bytes against the static
 * default instance, which is registered when the class loads.
 */
package androidx.health.platform.client.proto;

/**
 * Message with a single string field, changesToken_.
 */
public final class z0_2 extends
        GeneratedMessageLite<z0_2, z0_2.a_2> implements
        d0_2 {
    /**
     * Holds presence bits managed by the runtime; nothing in this class reads or sets it directly.
     */
    private int bitField0_;
    public static final int CHANGES_TOKEN_FIELD_NUMBER = 1;
    /**
     * Starts as an empty string rather than null, so a message whose field was never set still
     * yields a non-null value.
     */
    private String changesToken_ = "";

    @Override
    public final Object j(
            GeneratedMessageLite.MethodToInvoke method) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new z0_2();
            }
            case NEW_BUILDER: {
                // Unlike y0's builder, this one takes its prototype as a constructor argument, and
                // NEW_BUILDER passes the default instance.
                return new a_2(DEFAULT_INSTANCE);
            }
            case BUILD_MESSAGE_INFO: {
                // The runtime looks these fields up by name, so the strings must match the field
                // declarations above, with the presence-bit field listed before the string.
                Object[] objects = new Object[] {
                        "bitField0_",
                        "changesToken_",
                };
                String info =
                        "";
                return new RawMessageInfo(
                        DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Lazily creates the shared parser, double-checked under the class lock.
                Parser<z0_2> parser = PARSER;
                if (parser == null) {
                    synchronized (z0_2.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                new GeneratedMessageLite.b_2<z0_2>();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                // Returns 1 unconditionally, so the message always counts as initialized and the
                // SET case stores nothing.
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    public static final class a_2 extends
            GeneratedMessageLite.Builder<
                z0_2, a_2> {
        public a_2(GeneratedMessageLite defaultInstance) {
            // The cast means a GeneratedMessageLite that is not a z0_2 fails here with
            // ClassCastException.
            super((z0_2) defaultInstance);
        }
    }

    private static final z0_2 DEFAULT_INSTANCE;
    static {
        // Here the final field is assigned before registration, the reverse of y0; either way
        // registration happens during class initialization.
        DEFAULT_INSTANCE = new z0_2();
        GeneratedMessageLite.registerDefaultInstance(z0_2.class, DEFAULT_INSTANCE);
    }

    public static z0_2 t(
            byte[] data)
            throws InvalidProtocolBufferException {
        // Malformed input raises InvalidProtocolBufferException instead of returning a message.
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * volatile lets the unlocked first read in GET_PARSER see a fully built parser without taking
     * the class lock.
     */
    private static volatile Parser<z0_2> PARSER;
}
