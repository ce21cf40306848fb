package unnamed;

public final class StringSerializer implements hm1 {
    public static final StringSerializer a = new StringSerializer();
    public static final te3 b = new ep2("kotlin.String", dp2.i.a);

    @Override
    public te3 getDescriptor() {
        return b;
    }

    public void b(i11 encoder, String value) {
        encoder.encodeString(value);
    }

    @Override
    public String deserialize(ls0 decoder) {
        return decoder.decodeString();
    }

    /**
     * The value is cast to String, so any other type throws ClassCastException. A null value is
     * passed on to encodeString.
     */
    @Override
    public void serialize(i11 encoder, Object value) {
        b(encoder, (String) value);
    }
}
