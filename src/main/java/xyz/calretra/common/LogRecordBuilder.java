/*
 * Turns a list of log entries into one encrypted AnalyseEventDBModel row. Each public builder
 * returns null for a missing batch or an empty list; otherwise it hands the entries to the
 * caller's LogBatch and serialises it with toBytes. buildRecord then stamps the key, tag and
 * current time and encrypts the payload. Simple logs first go through groupLogs, which separates
 * ad event logs by ad id from the rest.
 */
package xyz.calretra.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import xyz.calretra.common.analyse2.base.model.AttentionLogModel;
import xyz.calretra.common.analyse2.base.model.biz.AnalyseAdCommon;
import xyz.calretra.common.analyse2.base.model.biz.AnalyseAdEventLog;
import xyz.calretra.common.analyse2.base.model.biz.AnalyseSimpleLog;
import xyz.calretra.common.analyse2.db.AnalyseEventDBModel;
import xyz.calretra.common.v2.crash.ScopeCrashLog;
import xyz.calretra.common.v2.encrypt.LinkedEncryptManager;

/**
 * Helper to group log entries into a single encrypted database record.
 */
public class LogRecordBuilder
{
    public static AnalyseEventDBModel buildCrashRecord(Context context, String key, String tag, LogBatch batch, List<ScopeCrashLog> records)
    {
        if (batch == null || records == null || records.isEmpty())
        {
            return null;
        }
        batch.addCrashLogs(records);
        byte[] payload = batch.toBytes();
        return buildRecord(context, key, tag, payload);
    }

    /**
     * Ad event entries that have no ad id are dropped in groupLogs rather than stored.
     */
    public static AnalyseEventDBModel buildSimpleRecord(Context context, String key, String tag, LogBatch batch, List<AnalyseSimpleLog> records)
    {
        if (batch == null || records.isEmpty())
        {
            return null;
        }
        batch = groupLogs(batch, records);
        byte[] payload = batch.toBytes();
        return buildRecord(context, key, tag, payload);
    }

    public static AnalyseEventDBModel buildAttentionRecord(Context context, String key, String tag, LogBatch batch, List<AttentionLogModel> records)
    {
        if (batch == null || records == null || records.isEmpty())
        {
            return null;
        }
        batch.addAttentionLogs(records);
        byte[] payload = batch.toBytes();
        return buildRecord(context, key, tag, payload);
    }

    /**
     * Returns null when encryption yields null, so callers get null both for empty input and for a
     * failed encryption. The timestamp is the current epoch time in milliseconds, as a decimal
     * string.
     */
    private static AnalyseEventDBModel buildRecord(Context context, String key, String tag, byte[] payload)
    {
        final AnalyseEventDBModel dataModel = new AnalyseEventDBModel();
        dataModel.setKey(key);
        dataModel.setTag(tag);
        dataModel.setTimestamp(System.currentTimeMillis() + "");
        byte[] encryptRet = LinkedEncryptManager.getInstance().getGlobalInstance(context).encryptDynamic(payload);
        if (encryptRet != null)
        {
            dataModel.setData(encryptRet);
            return dataModel;
        }
        return null;
    }

    /**
     * Makes two passes over the list. The first counts plain entries and collects distinct ad ids
     * to size the collections; the second fills them. An AnalyseAdEventLog with no
     * AnalyseAdCommon, or with an empty ad id, lands in neither collection. Within each ad id, the
     * list keeps input order.
     */
    private static LogBatch groupLogs(final LogBatch logBatch, List<AnalyseSimpleLog> records)
    {
        Set<String> idSet = new HashSet<>();
        int simpleCount = 0;
        for (AnalyseSimpleLog record : records)
        {
            if (record instanceof AnalyseAdEventLog)
            {
                AnalyseAdEventLog adEventLog = (AnalyseAdEventLog) record;
                AnalyseAdCommon adCommon = adEventLog.getAdCommon();
                if (adCommon != null && !TextUtils.isEmpty(adCommon.getAdId()))
                {
                    idSet.add(adCommon.getAdId());
                }
            }
            else
            {
                simpleCount++;
            }
        }

        List<AnalyseSimpleLog> simpleLogs = new ArrayList<>(simpleCount);
        // The capacity lets the ids fit under the default 0.75 load factor without rehashing; for
        // example, 6 ids give 6 / 0.75 + 1 = 9.
        Map<String, LinkedList<AnalyseAdEventLog>> logMap = new HashMap<>((int) (idSet.size() / 0.75 + 1));
        for (AnalyseSimpleLog simpleLog : records)
        {
            if (simpleLog instanceof AnalyseAdEventLog)
            {
                AnalyseAdEventLog adEventLog = (AnalyseAdEventLog) simpleLog;
                AnalyseAdCommon adCommon = adEventLog.getAdCommon();
                if (adCommon != null && !TextUtils.isEmpty(adCommon.getAdId()))
                {
                    String adId = adCommon.getAdId();
                    LinkedList<AnalyseAdEventLog> logList = logMap.get(adId);
                    if (logList == null)
                    {
                        logList = new LinkedList<>();
                        logMap.put(adId, logList);
                    }
                    logList.add(adEventLog);
                }
            }
            else
            {
                simpleLogs.add(simpleLog);
            }
        }

        // Empty groups are not passed on, so the batch never receives an empty list or map from
        // here.
        if (!simpleLogs.isEmpty())
        {
            logBatch.addSimpleLogs(simpleLogs);
        }

        if (!logMap.isEmpty())
        {
            logBatch.addAdEventLogs(logMap);
        }

        // Returns the same batch object that was passed in, now holding the grouped entries.
        return logBatch;
    }
}
