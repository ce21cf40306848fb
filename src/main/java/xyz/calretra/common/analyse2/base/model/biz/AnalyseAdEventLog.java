package xyz.calretra.common.analyse2.base.model.biz;

/** An analytics event about one ad. */
public class AnalyseAdEventLog extends AnalyseSimpleLog {
    private final AnalyseAdCommon adCommon;

    public AnalyseAdEventLog(String eventCode, String content, AnalyseAdCommon adCommon) {
        super(eventCode, content);
        this.adCommon = adCommon;
    }

    public AnalyseAdCommon getAdCommon() {
        return adCommon;
    }
}
