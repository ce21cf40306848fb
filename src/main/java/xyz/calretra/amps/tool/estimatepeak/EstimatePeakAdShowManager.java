package xyz.calretra.amps.tool.estimatepeak;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import xyz.calretra.amps.model.cache.AMPSAdSourceCacheInfo;
import xyz.calretra.amps.tool.request.AMPSHttpRequestProxy;
import xyz.calretra.amps.tool.request.inter.IHttpResponseCallback;

/**
 * Reports what became of the ads the estimate-peak cache kept (render, show, click, dismiss) to the
 * peak server, and keeps when each space last showed a full-screen ad.
 */
public class EstimatePeakAdShowManager {
    public static final String LOG_PATH = "/v1/peak/log";
    private static final EstimatePeakAdShowManager INSTANCE = new EstimatePeakAdShowManager();
    private final Map<String, Long> lastShows = new ConcurrentHashMap<>();

    public static EstimatePeakAdShowManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called when a full-screen ad closes (reward: true, interstitial: false). Nothing in the project hands this
     * manager a native view (the estimate-peak views swap and destroy their own ads), so there is none to remove.
     */
    public void removeNativeView(boolean isReward) {
    }

    public void onRewardAdShow(String spaceId) {
        lastShows.put(spaceId, System.currentTimeMillis());
    }

    public void onRewardNativeAdShow(String spaceId) {
        lastShows.put(spaceId, System.currentTimeMillis());
    }

    public void onInterstitialAdShow(String spaceId) {
        lastShows.put(spaceId, System.currentTimeMillis());
    }

    public void onInterstitialNativeAdShow(String spaceId) {
        lastShows.put(spaceId, System.currentTimeMillis());
    }

    public void uploadNativeRenderLog(AMPSAdSourceCacheInfo info, String spaceId, String adType) {
        upload("render", info, spaceId, adType, null, null);
    }

    public void uploadNativeRenderSuccessLog(AMPSAdSourceCacheInfo info, String spaceId, String adType) {
        upload("render_success", info, spaceId, adType, null, null);
    }

    public void uploadNativeRenderFailedLog(AMPSAdSourceCacheInfo info, String spaceId, String adType, String code, String msg) {
        upload("render_failed", info, spaceId, adType, code, msg);
    }

    public void uploadShowLog(AMPSAdSourceCacheInfo info, String spaceId, String adType) {
        upload("show", info, spaceId, adType, null, null);
    }

    public void uploadClickLog(AMPSAdSourceCacheInfo info, String spaceId, String adType) {
        upload("click", info, spaceId, adType, null, null);
    }

    public void uploadDismissLog(AMPSAdSourceCacheInfo info, String spaceId, String adType) {
        upload("dismiss", info, spaceId, adType, null, null);
    }

    private void upload(String event, AMPSAdSourceCacheInfo info, String spaceId, String adType, String code, String msg) {
        JSONObject body = new JSONObject();
        try {
            body.put("event", event).put("spaceId", spaceId).put("adType", adType).put("time", System.currentTimeMillis());
            if (info != null) {
                body.put("sessionId", info.getSessionId()).put("seatSpaceId", info.getSpaceId()).put("ecpm", info.getEcpm());
            }
            if (code != null) {
                body.put("errorCode", code).put("errorMsg", msg);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new AMPSHttpRequestProxy().requestWithPostMethod(AMPSHttpRequestProxy.HOST + LOG_PATH, body.toString(), new IHttpResponseCallback<String>() {
            @Override
            public void successCallback(String response) {
            }

            @Override
            public void failCallback(String error, int code) {
            }
        });
    }
}
