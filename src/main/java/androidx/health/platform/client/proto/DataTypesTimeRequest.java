/*
 * Defines a protocol buffer lite request that carries a time span and a repeated list of data
 * types, at field numbers 1 and 2. Callers fill it either through the builder or with the static
 * setters, which change the given message in place. parseFrom and the parser decode bytes using
 * the layout that dynamicMethod supplies. The default instance is created and registered when the
 * class loads, and it also serves as the prototype for new builders.
 */
package androidx.health.platform.client.proto;

public final class DataTypesTimeRequest extends GeneratedMessageLite<DataTypesTimeRequest, DataTypesTimeRequest.Builder> implements MessageLiteOrBuilder {
    public static final int DATA_TYPE_FIELD_NUMBER = 2;
    private static volatile Parser<DataTypesTimeRequest> PARSER;
    public static final int TIME_SPEC_FIELD_NUMBER = 1;
    private static final DataTypesTimeRequest DEFAULT_INSTANCE = new DataTypesTimeRequest();
    private int bitField0_;
    private TimeSpec timeSpec_;
    /**
     * Starts as the shared empty list, which cannot be modified; addDataType swaps in a mutable
     * copy on the first add.
     */
    private Internal.ProtobufList<DataType> dataType_ = GeneratedMessageLite.emptyProtobufList();

    public static DataTypesTimeRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Changes the message directly instead of going through a builder, and sets bit 0 of
     * bitField0_ to record that timeSpec_ is present.
     */
    public static void setTimeSpec(DataTypesTimeRequest request, TimeSpec timeSpec) {
        request.timeSpec_ = timeSpec;
        request.bitField0_ |= 1;
    }

    public static void addDataType(DataTypesTimeRequest request, DataType dataType) {
        Internal.ProtobufList<DataType> dataTypes = request.dataType_;
        // If the current list cannot be modified, it is replaced by a mutable copy before the add.
        // For example, adding two types to a fresh request copies the list once and then appends
        // both.
        if (!dataTypes.isModifiable()) {
            request.dataType_ = GeneratedMessageLite.mutableCopy(dataTypes);
        }
        request.dataType_.add(dataType);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Decodes using the layout of DEFAULT_INSTANCE; malformed bytes raise
     * InvalidProtocolBufferException.
     */
    public static DataTypesTimeRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    @Override // androidx.health.platform.client.proto.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new DataTypesTimeRequest();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                // DataType.class gives the runtime the element type of the repeated dataType_
                // list, which the erased generic type does not carry.
                Object[] objects = {"bitField0_", "timeSpec_", "dataType_", DataType.class};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Same double-checked locking as elsewhere: creates at most one parser even under
                // concurrent first calls.
                Parser<DataTypesTimeRequest> parser = PARSER;
                if (parser == null) {
                    synchronized (DataTypesTimeRequest.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<DataTypesTimeRequest, Builder> {
        public Builder() {
            super(DataTypesTimeRequest.getDefaultInstance());
        }
    }

    static {
        // Runs after DEFAULT_INSTANCE is assigned, since static initializers run in text order, so
        // a non-null instance is registered; moving the field below this block would register
        // null.
        GeneratedMessageLite.registerDefaultInstance(DataTypesTimeRequest.class, DEFAULT_INSTANCE);
    }
}
