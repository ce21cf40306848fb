package unnamed;

import kotlin.ranges.RangesKt;

/** The range helper SpacingOffsetMapping calls: n is coerceIn. */
public final class kt2 {
    public static int n(int value, int minimum, int maximum) {
        return RangesKt.coerceIn(value, minimum, maximum);
    }
}
