package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Null-safe equals, as Kotlin's == compiles. */
public final class Equality {
    public static boolean isEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
