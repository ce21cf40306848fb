package xyz.calretra.amps.tool.task.scheduler;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

import xyz.calretra.amps.control.cache.manager.EstimatePeakCache;
import xyz.calretra.amps.model.config.response.EstimatePeakResponseModel;
import xyz.calretra.amps.tool.request.AMPSHttpRequestProxy;
import xyz.calretra.amps.tool.request.inter.IHttpResponseCallback;
import xyz.calretra.amps.tool.task.inter.ISchedulerTask;
import com.google.gson.Gson;

/**
 * Asks the peak server every `time` seconds which ads of the given spaces to keep ready, and hands
 * the answer to the estimate-peak cache, which then starts or keeps its seat loaders.
 */
public class AMPSEstimatePeakHeartSchedulerTask implements ISchedulerTask {
    private final String appId;
    private final String spaceIds;
    private final String url;
    private final long periodMs;
    private final EstimatePeakCache cache;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable beat = this::beat;
    private boolean running;

    public AMPSEstimatePeakHeartSchedulerTask(String appId, String spaceIds, String url, int time, EstimatePeakCache cache) {
        this.appId = appId;
        this.spaceIds = spaceIds;
        this.url = url;
        this.periodMs = time * 1000L;
        this.cache = cache;
    }

    @Override
    public void startSchedulerTask() {
        running = true;
        main.post(beat);
    }

    @Override
    public void stopSchedulerTask() {
        running = false;
        main.removeCallbacks(beat);
    }

    private void beat() {
        if (!running) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("appId", appId);
            body.put("spaceIds", spaceIds);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new AMPSHttpRequestProxy().requestWithPostMethod(url, body.toString(), new IHttpResponseCallback<String>() {
            @Override
            public void successCallback(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (running && json.optInt("code") == 200 && json.optJSONArray("data") != null) {
                        EstimatePeakResponseModel[] list = new Gson().fromJson(json.getJSONArray("data").toString(), EstimatePeakResponseModel[].class);
                        cache.updateResponseList(Arrays.asList(list));
                        cache.startLoad();
                        cache.notifyPeakContinuationTime();
                    }
                } catch (JSONException | RuntimeException ignore) {
                    // a bad answer waits for the next beat
                }
            }

            @Override
            public void failCallback(String error, int code) {
            }
        });
        main.postDelayed(beat, periodMs);
    }
}
