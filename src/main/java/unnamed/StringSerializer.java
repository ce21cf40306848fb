/*
 * A kotlinx.serialization serializer for plain strings. The descriptor is a primitive STRING named
 * kotlin.String, and both directions call the encoder's or decoder's string method directly. a is
 * the shared instance.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.PrimitiveSerialDescriptor;

public final class StringSerializer implements KSerializer {
    public static final StringSerializer a = new StringSerializer();
    public static final SerialDescriptor b = new PrimitiveSerialDescriptor("kotlin.String", PrimitiveKind.STRING.INSTANCE);

    @Override
    public SerialDescriptor getDescriptor() {
        return b;
    }

    public void b(Encoder encoder, String value) {
        encoder.encodeString(value);
    }

    @Override
    public String deserialize(Decoder decoder) {
        return decoder.decodeString();
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // The untyped interface entry casts to String, so any other value type throws
        // ClassCastException.
        b(encoder, (String) value);
    }
}
