package unnamed;

public abstract class x11 {
    public static final xu3 a = new xu3("REMOVED_TASK");
    public static final xu3 b = new xu3("CLOSED_EMPTY");

    public static final xu3 a() {
        return b;
    }

    public static final xu3 b() {
        return a;
    }

    // Scales by 1,000,000, mapping non-positive values to 0 and saturating at Long.MAX_VALUE.
    public static final long c(long value) {
        if (value <= 0) {
            return 0L;
        }
        // 9223372036854 is Long.MAX_VALUE divided by 1,000,000 and rounded down, and from that
        // value on the result saturates. For example, 2 gives 2,000,000.
        return value >= 9223372036854L ? Long.MAX_VALUE : value * 1000000L;
    }
}
