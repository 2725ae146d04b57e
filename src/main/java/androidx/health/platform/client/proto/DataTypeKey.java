/*
 * Defines a protocol buffer lite message that pairs a data type with a string id, at field numbers
 * 1 and 2. The runtime drives it through dynamicMethod, which hands out new instances, builders,
 * the field layout used for parsing and a lazily created parser that all callers share. The static
 * block registers the default instance with the runtime when the class loads.
 */
package androidx.health.platform.client.proto;

public final class DataTypeKey extends GeneratedMessageLite<DataTypeKey, DataTypeKey.Builder> implements MessageLiteOrBuilder {
    public static final int DATA_TYPE_FIELD_NUMBER = 1;
    public static final int ID_FIELD_NUMBER = 2;
    private static volatile Parser<DataTypeKey> PARSER;
    private static final DataTypeKey DEFAULT_INSTANCE = new DataTypeKey();
    /**
     * Presence bits kept for the runtime, named first in the BUILD_MESSAGE_INFO list.
     */
    private int bitField0_;
    private DataType dataType_;
    private String id_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(DataTypeKey.class, DEFAULT_INSTANCE);
    }

    @Override // androidx.health.platform.client.proto.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new DataTypeKey();
            case NEW_BUILDER:
                return new Builder(DEFAULT_INSTANCE);
            case BUILD_MESSAGE_INFO:
                // These strings must match the declared field names, because the runtime looks the
                // fields up by name in this order, so renaming a field without updating this list
                // breaks parsing.
                Object[] objects = {"bitField0_", "dataType_", "id_"};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking: the volatile read skips the lock once a parser exists,
                // and the second read inside the lock stops two threads from each installing their
                // own parser.
                Parser<DataTypeKey> parser = PARSER;
                if (parser == null) {
                    synchronized (DataTypeKey.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                // Always reports the message as initialized, so the runtime runs no required-field
                // check.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<DataTypeKey, Builder> {
        public Builder(GeneratedMessageLite generatedMessageLite) {
            super(generatedMessageLite);
        }
    }
}
