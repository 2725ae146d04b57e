// Stand-in for Firebase Messaging's proto encoder holder (ProtoEncoderDoNotUse, renamed serialization.Encoders; Messaging is not served): a protobuf encoder with no message types configured.
package serialization;

import com.google.firebase.encoders.proto.ProtobufEncoder;

public final class Encoders {

    private Encoders() {
    }

    public static final ProtobufEncoder encoder = ProtobufEncoder.builder().build();
}
