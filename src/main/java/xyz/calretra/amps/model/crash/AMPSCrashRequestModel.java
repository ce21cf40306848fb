package xyz.calretra.amps.model.crash;

import xyz.calretra.common.v2.crash.ScopeCrashLog;

/** A crash of the SDK as the crash report sends it: its time as text. */
public class AMPSCrashRequestModel extends ScopeCrashLog {
    public AMPSCrashRequestModel(String exception, String affiliated, long time) {
        super(exception, affiliated, time);
    }

    public String getLog_time() {
        return String.valueOf(getTime());
    }
}
