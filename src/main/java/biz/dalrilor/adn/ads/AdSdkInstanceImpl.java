package biz.dalrilor.adn.ads;

import android.content.Context;

import biz.dalrilor.adn.ad.report.model.ReportModelFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xyz.calretra.common.v2.log.SDKLog;
import xyz.calretra.common.v2.model.IJsonMappingModel;
import xyz.calretra.common.v2.thread.pool.ScopeThreadPoolManager;

/** Sends event reports and statistics to the report server in the background. */
public class AdSdkInstanceImpl implements AdSdkInstance {
    private final Context context;
    private final String appKey;

    public AdSdkInstanceImpl(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    @Override
    public void report(EventCode code, AdEventData eventData) {
        send(AdnHttp.REPORT_URL, ReportModelFactory.createEventModel(context, code, eventData).toJson());
    }

    @Override
    public void report(List<IJsonMappingModel> records, String path) {
        JSONArray array = new JSONArray();
        for (IJsonMappingModel record : records) {
            array.put(record.toJson());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("appKey", appKey);
            body.put("records", array);
        } catch (Exception ignored) {
        }
        send(AdnHttp.HOST + (path.startsWith("/") ? path : "/" + path), body);
    }

    private void send(final String url, final JSONObject body) {
        ScopeThreadPoolManager.getInstance().getGlobalInstance(context).executeLocalAsyncTask(new Runnable() {
            @Override
            public void run() {
                try {
                    AdnHttp.post(url, body.toString());
                } catch (Exception e) {
                    SDKLog.stack(e);
                }
            }
        });
    }
}
