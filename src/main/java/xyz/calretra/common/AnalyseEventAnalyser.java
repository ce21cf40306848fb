package xyz.calretra.common;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import xyz.calretra.common.analyse2.base.model.AttentionLogModel;
import xyz.calretra.common.analyse2.base.model.biz.AnalyseAdEventLog;
import xyz.calretra.common.analyse2.base.model.biz.AnalyseSimpleLog;
import xyz.calretra.common.analyse2.base.model.init.AnalyseEventModel;
import xyz.calretra.common.analyse2.db.AnalyseEventDBModel;
import xyz.calretra.common.analyse2.publish.IScopeAnalyserUpdater;
import xyz.calretra.common.analyse2.publish.IScopeEventAnalyser;
import xyz.calretra.common.v2.crash.ScopeCrashLog;
import xyz.calretra.common.v2.encrypt.impl.Base64Util;
import com.google.gson.Gson;
import xyz.calretra.common.v2.persistent.db.IBaseDBOperator;
import xyz.calretra.common.v2.thread.pool.IBaseThreadPool;
import xyz.calretra.common.v2.thread.pool.ScopeThreadPoolManager;
import xyz.calretra.common.v2.tool.json.JsonUtil;

/**
 * The analytics channel of one SDK key. Events go through the batching rules of the init content's
 * logStrategy (AnalyseLogRouter); each full batch, and each crash report, is sent by an upload task;
 * what fails stays in the database until the history schedule sends it again.
 */
public class AnalyseEventAnalyser implements IScopeEventAnalyser {
    private final Context context;
    private final String key;
    private final IBaseDBOperator dbOperator;
    private final EncryptedRequestSender requestSender;
    private volatile AnalyseLogRouter router;
    private volatile String appId;
    private volatile String sdkSign;
    private volatile String version;
    private volatile String tag;
    private volatile IScopeAnalyserUpdater updater;
    private boolean historyScheduled;

    public AnalyseEventAnalyser(Context context, String key) {
        this.context = context;
        this.key = key;
        this.dbOperator = new IBaseDBOperator(new AnalyseDbHelper(context, key));
        this.requestSender = new EncryptedRequestSender(context);
    }

    /** The init content names the app (app_id), the device (user.said, the sampling key) and the rules (logStrategy.events). */
    @Override
    public void initializeAnalyse(String initContent) {
        JSONObject init = parse(initContent);
        if (init == null) {
            return;
        }
        appId = init.optString("app_id");
        sdkSign = initContent;
        requestSender.fillHeaders(appId);
        JSONObject strategy = init.optJSONObject("logStrategy");
        JSONArray events = strategy == null ? null : strategy.optJSONArray("events");
        List<AnalyseEventModel> rules = events == null ? new ArrayList<>()
                : new ArrayList<>(Arrays.asList(new Gson().fromJson(events.toString(), AnalyseEventModel[].class)));
        JSONObject user = init.optJSONObject("user");
        String rollKey = user == null ? appId : user.optString("said", appId);
        router = rules.isEmpty() ? null : new AnalyseLogRouter(appId, key, rollKey, rules,
                (logs, model, app, sdkKey) -> upload(task -> task.setAnalyseLogs(logs)));
    }

    /** Sends what the database kept, after the delay and then once every period. */
    @Override
    public synchronized void scheduleHistoryEvent(long delay, long period, TimeUnit unit, String tag) {
        if (historyScheduled) {
            return;
        }
        historyScheduled = true;
        IBaseThreadPool pool = ScopeThreadPoolManager.getInstance().getGlobalInstance(context);
        pool.scheduleDelayTask(new Runnable() {
            @Override
            public void run() {
                List<AnalyseEventDBModel> stored = dbOperator.queryAll(AnalyseEventDBModel.class);
                if (!stored.isEmpty()) {
                    upload(task -> task.setDbModels(stored));
                }
                pool.scheduleDelayTask(this, period, unit);
            }
        }, delay, unit);
    }

    @Override
    public void registerAnalyseUpdate(IScopeAnalyserUpdater updater) {
        this.updater = updater;
    }

    /** The event's code (event_code) picks its batching rule; an event no rule takes is dropped. */
    @Override
    public void reportEvent(String content, String version, String tag) {
        this.version = version;
        this.tag = tag;
        JSONObject event = parse(content);
        AnalyseLogRouter logRouter = router;
        if (event != null && logRouter != null) {
            logRouter.route(new AnalyseSimpleLog(event.optString("event_code"), content));
        }
    }

    /** Crashes, a JSON array of {exception, affiliated, time}, are sent at once. */
    @Override
    public void reportCrash(String content, String version, String tag) {
        this.version = version;
        this.tag = tag;
        String json = decode(content);
        List<ScopeCrashLog> crashLogs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json == null ? "" : json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject crash = array.getJSONObject(i);
                crashLogs.add(new ScopeCrashLog(crash.optString("exception"), crash.optString("affiliated"), crash.optLong("time")));
            }
        } catch (JSONException e) {
            return;
        }
        upload(task -> task.setCrashLogs(crashLogs));
    }

    private void upload(Consumer<AnalyseUploadTask> fill) {
        AnalyseUploadTask task = new AnalyseUploadTask(context, dbOperator, requestSender, key);
        String logVersion = version;
        task.setConfig(appId, tag, logVersion == null ? Collections.emptyList() : Collections.singletonList(logVersion), sdkSign);
        task.setCallback(() -> {
            IScopeAnalyserUpdater listener = updater;
            if (listener != null) {
                listener.requireUpdate();
            }
        });
        fill.accept(task);
        ScopeThreadPoolManager.getInstance().getGlobalInstance(context).executeRequestAsyncTask(task);
    }

    private static JSONObject parse(String base64Json) {
        return JsonUtil.parseJSONObject(decode(base64Json));
    }

    private static String decode(String base64) {
        byte[] text = base64 == null ? null : Base64Util.getInstance().decode(base64.getBytes(StandardCharsets.UTF_8));
        return text == null ? null : new String(text, StandardCharsets.UTF_8);
    }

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
                item.put("code", log.getEventCode()).put("rate", log.getSampleRate()).put("content", log.getContent());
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
