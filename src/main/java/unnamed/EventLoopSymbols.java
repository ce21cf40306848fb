package unnamed;

import kotlinx.coroutines.internal.Symbol;

public abstract class EventLoopSymbols {
    public static final Symbol REMOVED_TASK = new Symbol("REMOVED_TASK");
    public static final Symbol CLOSED_EMPTY = new Symbol("CLOSED_EMPTY");

    public static final Symbol closedEmpty() {
        return CLOSED_EMPTY;
    }

    public static final Symbol removedTask() {
        return REMOVED_TASK;
    }

    // Scales by 1,000,000, mapping non-positive values to 0 and saturating at Long.MAX_VALUE.
    public static final long delayToNanos(long value) {
        if (value <= 0) {
            return 0L;
        }
        // 9223372036854 is Long.MAX_VALUE divided by 1,000,000 and rounded down, and from that
        // value on the result saturates. For example, 2 gives 2,000,000.
        return value >= 9223372036854L ? Long.MAX_VALUE : value * 1000000L;
    }
}
