package xyz.calretra.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import xyz.calretra.common.analyse2.base.model.AttentionLogModel;
import xyz.calretra.common.analyse2.base.model.biz.AnalyseAdEventLog;
import xyz.calretra.common.analyse2.base.model.biz.AnalyseSimpleLog;
import xyz.calretra.common.analyse2.publish.IScopeEventAnalyser;
import xyz.calretra.common.v2.crash.ScopeCrashLog;

/** The analytics channel of one SDK key; it makes the batches the upload task fills and sends. */
public class AnalyseEventAnalyser implements IScopeEventAnalyser {

    public LogBatch getLogBatch(String sdkSign) {
        return new JsonLogBatch(sdkSign);
    }

    /** A batch as JSON: {sdkSign, tags[], simple[], ad{adId: []}, crash[], attention[]}. */
    private static final class JsonLogBatch implements LogBatch {
        private final JSONObject json = new JSONObject();

        JsonLogBatch(String sdkSign) {
            put("sdkSign", sdkSign);
        }

        @Override
        public void addSimpleLogs(List<AnalyseSimpleLog> logs) {
            JSONArray array = array("simple");
            for (AnalyseSimpleLog log : logs) {
                array.put(simple(log));
            }
        }

        @Override
        public void addAdEventLogs(Map<String, LinkedList<AnalyseAdEventLog>> logs) {
            JSONObject byAd = json.optJSONObject("ad");
            if (byAd == null) {
                byAd = new JSONObject();
                put("ad", byAd);
            }
            for (Map.Entry<String, LinkedList<AnalyseAdEventLog>> entry : logs.entrySet()) {
                JSONArray array = new JSONArray();
                for (AnalyseAdEventLog log : entry.getValue()) {
                    array.put(simple(log));
                }
                try {
                    byAd.put(entry.getKey(), array);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }

        @Override
        public void addCrashLogs(List<ScopeCrashLog> crashLogs) {
            JSONArray array = array("crash");
            for (ScopeCrashLog log : crashLogs) {
                JSONObject item = new JSONObject();
                try {
                    item.put("exception", log.getException()).put("affiliated", log.getAffiliated()).put("time", log.getTime());
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                array.put(item);
            }
        }

        @Override
        public void addTags(String[] tags) {
            JSONArray array = array("tags");
            for (String tag : tags) {
                array.put(tag);
            }
        }

        @Override
        public void addAttentionLogs(List<AttentionLogModel> logs) {
            JSONArray array = array("attention");
            for (AttentionLogModel log : logs) {
                array.put(log.getContent());
            }
        }

        @Override
        public byte[] toBytes() {
            return json.toString().getBytes(StandardCharsets.UTF_8);
        }

        private static JSONObject simple(AnalyseSimpleLog log) {
            JSONObject item = new JSONObject();
            try {
                item.put("code", log.b()).put("rate", log.getSampleRate()).put("content", log.getContent());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return item;
        }

        private JSONArray array(String name) {
            JSONArray array = json.optJSONArray(name);
            if (array == null) {
                array = new JSONArray();
                put(name, array);
            }
            return array;
        }

        private void put(String name, Object value) {
            try {
                json.put(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
