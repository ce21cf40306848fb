package unnamed;

import kotlin.collections.ArraysKt;

/** Whether the bytes hold the element, as UByteArray asks. */
public final class UByteArrays {
    public static boolean contains(byte[] storage, byte element) {
        return ArraysKt.contains(storage, element);
    }
}
