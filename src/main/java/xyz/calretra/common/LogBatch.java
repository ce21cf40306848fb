/*
 * Collects simple, ad event, crash, attention and tag entries, and serialises everything it holds
 * into one byte array through toBytes.
 */
package xyz.calretra.common;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import xyz.calretra.common.analyse2.base.model.AttentionLogModel;
import xyz.calretra.common.analyse2.base.model.biz.AnalyseAdEventLog;
import xyz.calretra.common.analyse2.base.model.biz.AnalyseSimpleLog;
import xyz.calretra.common.v2.crash.ScopeCrashLog;

/**
 * 日志批量记录
 */
public interface LogBatch
{
    void addSimpleLogs(List<AnalyseSimpleLog> analyseSimpleLogs);

    /**
     * Ad event logs arrive already grouped into lists, keyed by ad id.
     */
    void addAdEventLogs(Map<String, LinkedList<AnalyseAdEventLog>> analyseAdEventLogs);

    void addCrashLogs(List<ScopeCrashLog> crashLogs);

    void addTags(String []tags);

    public void addAttentionLogs(List<AttentionLogModel> logs);

    byte[] toBytes();

    /**
     * The three nested interfaces declare no members of their own except AdEventSink's method;
     * ExtendedMarker only extends BaseMarker.
     */
    public interface BaseMarker
    {
    }

    public interface AdEventSink
    {
        void addAdEventLogs(List<AnalyseAdEventLog> logs);
    }

    public interface ExtendedMarker extends BaseMarker
    {
    }
}
