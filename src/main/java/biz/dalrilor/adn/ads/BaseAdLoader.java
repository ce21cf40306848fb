package biz.dalrilor.adn.ads;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import xyz.calretra.common.v2.conn.IHttpRequestError;
import xyz.calretra.common.v2.tool.json.JsonUtil;

/** Sends a placement's ad requests to the ad server. */
public abstract class BaseAdLoader {
    public final Context hostContext;
    public final String spaceId;

    public BaseAdLoader(Context context, String spaceId) {
        this.hostContext = context.getApplicationContext();
        this.spaceId = spaceId;
    }

    /** The config's request url, or the SDK's ad server when the config has none. */
    public String getRequestUrl(AdConfigResponse config) {
        String url = config != null ? config.getRequestUrl() : null;
        return TextUtils.isEmpty(url) ? AdnHttp.AD_URL : url;
    }

    /**
     * POSTs the request's JSON on the calling thread. A response that is not JSON or does not
     * parse gives ERROR_RESPONSE_PARSE_FAILED with a null response; no answer at all gives onError.
     */
    public void sendRequest(String url, JsonBuildable request, BaseHttpCallback callback) {
        final String text;
        try {
            text = AdnHttp.post(url, request.buildRequestJson());
        } catch (final Exception e) {
            callback.onError(new IHttpRequestError() {
                @Override
                public int getCode() {
                    return -1;
                }

                @Override
                public String getMessage() {
                    return String.valueOf(e.getMessage());
                }
            });
            return;
        }
        JSONObject json = JsonUtil.parseJSONObject(text);
        AdResponse response = json != null ? new AdResponse(json) : null;
        if (response == null || response.hasParseException()) {
            callback.onSuccess(null, new AdErrorCode[]{AdErrorCode.ERROR_RESPONSE_PARSE_FAILED});
        } else {
            callback.onSuccess(response, new AdErrorCode[]{null});
        }
    }
}
