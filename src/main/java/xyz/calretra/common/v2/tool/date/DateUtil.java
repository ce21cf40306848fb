package xyz.calretra.common.v2.tool.date;

/** Date arithmetic. */
public final class DateUtil {
    private DateUtil() {
    }

    /** The time in ms that lies the given number of days before now. */
    public static long getTimeMillisBeforeDay(int days) {
        return System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
    }
}
