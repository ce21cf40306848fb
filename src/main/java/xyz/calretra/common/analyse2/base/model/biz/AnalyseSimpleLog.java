package xyz.calretra.common.analyse2.base.model.biz;

/** One analytics event: its code and its content. */
public class AnalyseSimpleLog {
    private final String eventCode;
    private final String content;
    private String sampleRate;

    public AnalyseSimpleLog(String eventCode, String content) {
        this.eventCode = eventCode;
        this.content = content;
    }

    /** Event code. */
    public String getEventCode() {
        return eventCode;
    }

    /** Stores the sample rate the event was taken at. */
    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getContent() {
        return content;
    }

    public String getSampleRate() {
        return sampleRate;
    }
}
