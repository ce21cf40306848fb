package xyz.calretra.common.v2.crash;

/** One crash: the exception, what it concerns and when. */
public class ScopeCrashLog {
    private final String exception;
    private final String affiliated;
    private final long time;

    public ScopeCrashLog(String exception, String affiliated, long time) {
        this.exception = exception;
        this.affiliated = affiliated;
        this.time = time;
    }

    public String getException() {
        return exception;
    }

    public String getAffiliated() {
        return affiliated;
    }

    public long getTime() {
        return time;
    }
}
