package unnamed;

import kotlin.collections.MapsKt;

/** The hash capacity that holds the given count without rehashing, as SetsKt asks for it. */
public final class CapacityHelper {
    public static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
