package unnamed;

/** An unsigned byte as UByteArray boxes it: a(b) boxes, b(b) makes the value from its bits, f() unboxes. */
public final class UByte {
    public final byte data;

    private UByte(byte data) {
        this.data = data;
    }

    public static UByte a(byte data) {
        return new UByte(data);
    }

    public static byte b(byte data) {
        return data;
    }

    public byte f() {
        return data;
    }
}
