/*
 * Runnable that uploads analytics records. It first sends each prepared database record. Then, if
 * any simple, crash or attention logs are set, it gets the LogBatch from the registered
 * AnalyseEventAnalyser, tags it, builds one record per log kind and sends each. Every send goes
 * through EncryptedRequestSender with an UploadResponseCallback. On failure, a record not yet
 * stored is saved to the database. On success, a stored record is deleted, and an HTTP 200 reply
 * whose JSON has code 200 and data.isUpdate 1 fires the UploadCallback. The setters must be called
 * before run.
 */
package xyz.calretra.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONObject;

import xyz.calretra.common.analyse2.base.model.AttentionLogModel;
import xyz.calretra.common.analyse2.base.model.biz.AnalyseSimpleLog;
import xyz.calretra.common.analyse2.db.AnalyseEventDBModel;
import xyz.calretra.common.analyse2.publish.IScopeEventAnalyser;
import xyz.calretra.common.analyse2.publish.ScopeEventAnalyserManager;
import xyz.calretra.common.v2.conn.AbsHttpResponseCallback;
import xyz.calretra.common.v2.conn.IBaseHttpResponse;
import xyz.calretra.common.v2.conn.IHttpRequestError;
import xyz.calretra.common.v2.crash.ScopeCrashLog;
import xyz.calretra.common.v2.persistent.db.IBaseDBOperator;
import xyz.calretra.common.v2.tool.json.JsonUtil;

final class AnalyseUploadTask implements Runnable {
    private final Context context;
    private final String analyserKey;
    private List<AnalyseEventDBModel> dbModels;
    private List<AnalyseSimpleLog> analyseLogs;
    private List<ScopeCrashLog> crashLogs;
    private List<AttentionLogModel> attentionLogs;
    private String appKey;
    private String channel;
    private String sdkSign;
    private final IBaseDBOperator dbOperator;
    private List<String> tags;

    private UploadCallback callback;

    private final EncryptedRequestSender requestSender;

    public interface UploadCallback {
        void onSuccess();
    }

    public void setConfig(String appKey, String channel, List<String> tags, String sdkSign) {
        this.appKey = appKey;
        this.channel = channel;
        this.sdkSign = sdkSign;
        this.tags = tags;
    }

    public AnalyseUploadTask(Context context, IBaseDBOperator dbOperator,
                             EncryptedRequestSender requestSender, String analyserKey) {
        this.dbOperator = dbOperator;
        this.analyserKey = analyserKey;
        this.requestSender = requestSender;
        // Keeps the application context rather than the context that was passed in.
        this.context = context.getApplicationContext();
    }

    public void setDbModels(List<AnalyseEventDBModel> dbModels) {
        this.dbModels = dbModels;
    }

    public void setAnalyseLogs(List<AnalyseSimpleLog> analyseLogs) {
        this.analyseLogs = analyseLogs;
    }

    public void setCrashLogs(List<ScopeCrashLog> crashLogs) {
        this.crashLogs = crashLogs;
    }

    public void setAttentionLogs(List<AttentionLogModel> attentionLogs, String appId) {
        this.attentionLogs = attentionLogs;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (isNotEmpty(dbModels)) {
            for (AnalyseEventDBModel dbModel : dbModels) {
                sendDbModel(dbModel);
            }
        }

        // With none of these three lists set, only the database records are sent.
        if (isNotEmpty(analyseLogs) || isNotEmpty(crashLogs) || isNotEmpty(attentionLogs)) {
            LogBatch logBatch = null;
            IScopeEventAnalyser analyser = ScopeEventAnalyserManager.getInstance()
                    .getSingleInstance(context, analyserKey);

            // If the registered analyser is of another type or yields no batch, these logs are not
            // sent at all.
            if (analyser instanceof AnalyseEventAnalyser) {
                logBatch = ((AnalyseEventAnalyser) analyser).getLogBatch(sdkSign);
                // Null tags become an empty array.
                String[] tagArray = tags != null ? tags.toArray(new String[0]) : new String[0];
                if (logBatch != null) {
                    logBatch.addTags(tagArray);
                }
            }
            if (logBatch != null) {
                // Crash, attention and simple logs each go out as a separate request, in that
                // order.
                if (isNotEmpty(crashLogs)) {
                    AnalyseEventDBModel model = LogRecordBuilder.buildCrashRecord(
                            context, appKey, channel, logBatch, crashLogs);
                    if (model != null) {
                        sendDbModel(model);
                    }
                }
                if (isNotEmpty(attentionLogs)) {
                    AnalyseEventDBModel model = LogRecordBuilder.buildAttentionRecord(
                            context, appKey, channel, logBatch, attentionLogs);
                    if (model != null) {
                        sendDbModel(model);
                    }
                }
                if (isNotEmpty(analyseLogs)) {
                    AnalyseEventDBModel model = LogRecordBuilder.buildSimpleRecord(
                            context, appKey, channel, logBatch, analyseLogs);
                    if (model != null) {
                        sendDbModel(model);
                    }
                }
            }
        }
    }

    private void sendDbModel(AnalyseEventDBModel model) {
        if (model == null) {
            return;
        }
        String requestUrl = model.getUrl();
        String config = model.getEncryptPattern();
        UploadResponseCallback responseCallback = new UploadResponseCallback(model);
        byte[] body = model.getData();

        // A record without a body sends no request, so no callback runs and the record is not
        // saved for retry.
        if (body != null) {
            requestSender.send(requestUrl, config, body, responseCallback);
        }
    }

    public class UploadResponseCallback extends AbsHttpResponseCallback {

        private AnalyseEventDBModel dbModel;

        private UploadResponseCallback(AnalyseEventDBModel dbModel) {
            this.dbModel = dbModel;
        }

        @Override
        public void failCallback(IHttpRequestError error) {
            // retryLater reads dbModel, so it must run before the field is cleared.
            retryLater();
            dbModel = null;
        }

        @Override
        public void successCallback(IBaseHttpResponse response) {
            // Only records already stored are deleted; a fresh record that succeeds was never
            // saved.
            if (dbModel != null && dbModel.isStored()) {
                getDbOperator(AnalyseUploadTask.this).deleteByPrimaryKey(AnalyseEventDBModel.class, dbModel.getPrimaryID());
            }
            handleResponse(response);
            // Cleared so the callback no longer holds the record once it has been handled.
            dbModel = null;
        }


        // Stores a record that is not yet persisted so it can be sent again
        private void retryLater() {
            // Stored records are not inserted a second time, and a missing timestamp is filled in
            // before the insert.
            if (getDbOperator(AnalyseUploadTask.this) != null && dbModel != null && !dbModel.isStored()) {
                dbModel.fillMissingTimestamp();
                getDbOperator(AnalyseUploadTask.this).insert(dbModel);
            }
        }


        private void handleResponse(IBaseHttpResponse response) {
            // A missing reply or a status other than 200 ends here without calling the callback.
            if (response == null || response.getResponseCode() != 200) {
                return;
            }
            if (isUpdateResponse(response) && getCallback(AnalyseUploadTask.this) != null) {
                getCallback(AnalyseUploadTask.this).onSuccess();
            }
        }

        private boolean isUpdateResponse(IBaseHttpResponse response) {
            String content = response.getResponseResult();
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = JsonUtil.parseJSONObject(content);
                if (json != null) {
                    // A missing code reads as 0, which counts as not an update, as does a missing
                    // isUpdate below.
                    int code = JsonUtil.getInt(json, "code", 0);
                    if (code == 200) {
                        json = JsonUtil.getJSONObject(json, "data");
                        if (json != null) {
                            int isUpdate = JsonUtil.getInt(json, "isUpdate", 0);
                            if (1 == isUpdate) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    private boolean isNotEmpty(List<?> eventList) {
        return eventList != null && !eventList.isEmpty();
    }

    /**
     * Static accessors used by the inner callback to reach the task's fields.
     */
    public static UploadCallback getCallback(AnalyseUploadTask analyseUploadTask) {
        return analyseUploadTask.callback;
    }

    public static IBaseDBOperator getDbOperator(AnalyseUploadTask analyseUploadTask) {
        return analyseUploadTask.dbOperator;
    }
}
