package xyz.calretra.amps.adapter.ks.util;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.calretra.amps.adapter.ks.inner.BiddingRequestCallback;
import xyz.calretra.amps.adapter.ks.model.BidResponseModel;
import xyz.calretra.amps.tool.request.AMPSHttpRequestProxy;
import xyz.calretra.amps.tool.request.inter.IHttpResponseCallback;
import com.google.gson.Gson;

/**
 * Server-side bidding for Kuaishou ad sources: asks the bid server named by the ad source for a
 * bid above the floor, and announces a win.
 */
public class KSBiddingRequestUtil {
    public static void getBidResponse(String serverUrl, String accountId, String spaceId, int floorEcpm, BiddingRequestCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("appId", accountId);
            body.put("posId", spaceId);
            body.put("floorEcpm", floorEcpm);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new AMPSHttpRequestProxy().requestWithPostMethod(serverUrl, body.toString(), new IHttpResponseCallback<String>() {
            @Override
            public void successCallback(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("code") != 200 || data == null) {
                        callback.fail(json.optInt("code"), json.optString("msg"));
                        return;
                    }
                    BidResponseModel model = new Gson().fromJson(data.toString(), BidResponseModel.class);
                    callback.success(model.getBidResponse(), model.getEcpm(), model);
                } catch (JSONException e) {
                    callback.fail(-1, "bad bid response");
                }
            }

            @Override
            public void failCallback(String error, int code) {
                callback.fail(code, error);
            }
        });
    }

    public static void sendWinNotice(BidResponseModel model) {
        if (model == null || model.getWinNoticeUrl() == null) {
            return;
        }
        new AMPSHttpRequestProxy().requestWithPostMethod(model.getWinNoticeUrl(), new Gson().toJson(model), new IHttpResponseCallback<String>() {
            @Override
            public void successCallback(String response) {
            }

            @Override
            public void failCallback(String error, int code) {
            }
        });
    }
}
