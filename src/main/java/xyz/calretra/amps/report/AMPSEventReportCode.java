package xyz.calretra.amps.report;

/** The event codes of the mediation reports; the config's log strategy names which of them it samples. */
public enum AMPSEventReportCode {
    EVENT_INIT_START_CODE("1001"),
    EVENT_INIT_SUCCESS_CODE("1002"),
    EVENT_INIT_FAIL_CODE("1003"),
    EVENT_CRASH_CODE("1004"),
    /** An ad source's own callback: its ad was shown and closed, with the time it was seen. */
    EVENT_ADSOURCE_SELF_CALL_BACK_AD_CODE("2001");

    private final String codeStr;

    AMPSEventReportCode(String codeStr) {
        this.codeStr = codeStr;
    }

    public String getCodeStr() {
        return codeStr;
    }
}
