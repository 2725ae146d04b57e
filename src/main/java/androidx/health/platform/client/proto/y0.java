/*
 * Defines a lite protobuf message with two repeated fields of w0_2 entries, numbered 1 and 2. The
 * runtime works with it through j, which creates instances and builders, describes the field
 * layout and hands out one lazily built parser. The static default instance is registered when the
 * class loads, and y and z start from it, while t returns it. The static u and v append to one of
 * the two lists, first swapping in a mutable copy when the current list reports itself
 * unmodifiable.
 */
package androidx.health.platform.client.proto;

/**
 * Message holding two repeated lists of {@link w0_2} entries: uids_ and clientIds_.
 */
public final class y0 extends
        GeneratedMessageLite<y0, y0.a_2> implements
        d0_2 {
    public y0() {
        // Both lists start out pointing at the same static r0_2.f object shared by every new
        // instance, which is why u and v check isModifiable before adding instead of writing
        // straight into the field.
        uids_ = (Internal.ProtobufList<w0_2>) (Internal.ProtobufList) r0_2.f;
        clientIds_ = (Internal.ProtobufList<w0_2>) (Internal.ProtobufList) r0_2.f;
    }

    public static final int UIDS_FIELD_NUMBER = 1;
    private Internal.ProtobufList<w0_2> uids_;

    /**
     * Returns the field's own list object, not a copy, so a caller holding it sees later additions
     * made through u.
     */
    public final Internal.ProtobufList<w0_2> x() {
        return uids_;
    }

    /** Adds all given entries to uids_, replacing it by a mutable copy first if it is immutable. */
    public static void u(y0 message, Internal.ProtobufList values) {
        Internal.ProtobufList<w0_2> uids = message.uids_;
        if (!uids.isModifiable()) {
            // Assigning the copy back to the field is what makes the following addAll land in this
            // message rather than in the shared starting list.
            message.uids_ = GeneratedMessageLite.mutableCopy(uids);
        }
        AbstractMessageLite.addAll(values, message.uids_);
    }

    public static final int CLIENT_IDS_FIELD_NUMBER = 2;
    private Internal.ProtobufList<w0_2> clientIds_;

    public final Internal.ProtobufList<w0_2> w() {
        return clientIds_;
    }

    /** Adds all given entries to clientIds_, replacing it by a mutable copy first if it is immutable. */
    public static void v(y0 message, Internal.ProtobufList values) {
        Internal.ProtobufList<w0_2> clientIds = message.clientIds_;
        if (!clientIds.isModifiable()) {
            // Same swap as in u; without it the addAll below would write into whatever list the
            // field last pointed at.
            message.clientIds_ = GeneratedMessageLite.mutableCopy(clientIds);
        }
        AbstractMessageLite.addAll(values, message.clientIds_);
    }

    @Override
    public final Object j(
            GeneratedMessageLite.MethodToInvoke method) {
        // Any MethodToInvoke constant without a case here falls out of the switch to the
        // UnsupportedOperationException at the end.
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new y0();
            }
            case NEW_BUILDER: {
                return new a_2();
            }
            case BUILD_MESSAGE_INFO: {
                // Lists each repeated field name followed by its element class, in field-number
                // order, so the runtime can find the fields by name and know what type each list
                // holds.
                Object[] objects = new Object[] {
                        "uids_",
                        w0_2.class,
                        "clientIds_",
                        w0_2.class,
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
                Parser<y0> parser = PARSER;
                if (parser == null) {
                    synchronized (y0.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                new GeneratedMessageLite.b_2<y0>();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                // Returns 1 unconditionally, so this message always counts as initialized and the
                // SET case below has nothing to record.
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
                y0, a_2> {
        public a_2() {
            super(DEFAULT_INSTANCE);
        }
    }

    private static final y0 DEFAULT_INSTANCE;
    static {
        // Builds and registers the instance in a local first, then publishes it to the final
        // field.
        y0 defaultInstance = new y0();
        GeneratedMessageLite.registerDefaultInstance(y0.class, defaultInstance);
        DEFAULT_INSTANCE = defaultInstance;
    }

    public static y0 t() {
        return DEFAULT_INSTANCE;
    }

    public static a_2 y() {
        return (a_2) DEFAULT_INSTANCE.i();
    }

    public static y0 z(
            byte[] data)
            throws InvalidProtocolBufferException {
        // Parses with the default instance as the prototype; malformed bytes raise
        // InvalidProtocolBufferException.
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * volatile lets the unlocked first read in GET_PARSER see a fully built parser without taking
     * the class lock.
     */
    private static volatile Parser<y0> PARSER;
}
