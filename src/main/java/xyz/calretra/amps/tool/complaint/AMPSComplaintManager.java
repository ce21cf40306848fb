package xyz.calretra.amps.tool.complaint;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

import xyz.calretra.amps.tool.request.AMPSHttpRequestProxy;
import xyz.calretra.amps.tool.request.inter.IHttpResponseCallback;

/**
 * Puts a "投诉" (complaint) button on a shown ad; a tap files the complaint with the mediation
 * server and, once it is accepted, tells the caller. One button per ad: showing the same ad again
 * refreshes its button.
 */
public class AMPSComplaintManager {
    public static final String COMPLAINT_PATH = "/v1/complaint";
    private static final AMPSComplaintManager INSTANCE = new AMPSComplaintManager();
    private final Map<Object, View> buttons = new WeakHashMap<>();
    private View splashButton;

    public interface ComplaintCallback {
        void onComplaintSuccess(String complaintData);
    }

    public static AMPSComplaintManager getInstance() {
        return INSTANCE;
    }

    /** The button of a splash ad, which goes when the splash is dismissed. */
    public View tryCreateComplaintButton(Object ad, Context context, ViewGroup container, String adType, boolean topEnd,
                                         AMPSComplaintReportContext reportContext, ComplaintCallback callback) {
        splashButton = tryCreateOrRefreshCarouselButton(ad, context, container, adType, topEnd, reportContext, callback);
        return splashButton;
    }

    public View tryCreateOrRefreshCarouselButton(Object ad, Context context, ViewGroup container, String adType, boolean topEnd,
                                                 AMPSComplaintReportContext reportContext, ComplaintCallback callback) {
        if (container == null || context == null) {
            return null;
        }
        onAdDestroyed(ad);
        TextView button = new TextView(context);
        button.setText("投诉");
        button.setTextSize(11);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0x66000000);
        button.setPadding(12, 4, 12, 4);
        button.setOnClickListener(v -> file(adType, reportContext, callback));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | (topEnd ? Gravity.END : Gravity.START));
        container.addView(button, params);
        buttons.put(ad, button);
        return button;
    }

    private void file(String adType, AMPSComplaintReportContext reportContext, ComplaintCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("adType", adType);
            body.put("reason", "内容不适");
            if (reportContext != null) {
                body.put("spaceId", reportContext.getSpaceId());
                body.put("sessionId", reportContext.getSessionId());
                body.put("seatId", reportContext.getSeatId());
                body.put("seatSpaceId", reportContext.getSeatSpaceId());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new AMPSHttpRequestProxy().requestWithPostMethod(AMPSHttpRequestProxy.HOST + COMPLAINT_PATH, body.toString(), new IHttpResponseCallback<String>() {
            @Override
            public void successCallback(String response) {
                try {
                    if (callback != null && new JSONObject(response).optInt("code") == 200) {
                        callback.onComplaintSuccess(response);
                    }
                } catch (JSONException e) {
                    // a reply that is not JSON files nothing
                }
            }

            @Override
            public void failCallback(String error, int code) {
            }
        });
    }

    public void onSplashAdDismissed() {
        buttons.values().remove(splashButton);
        removeButton(splashButton);
        splashButton = null;
    }

    /** Takes an ad's button away. */
    public void onAdDestroyed(Object ad) {
        removeButton(buttons.remove(ad));
    }

    private static void removeButton(View button) {
        if (button != null && button.getParent() instanceof ViewGroup) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
    }
}
