package xyz.calretra.amps.adapter.ks.data;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.KsDrawAd;

import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdExpressListener;
import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdVideoListener;
import xyz.calretra.amps.ad.draw.inter.AMPSDrawAdExpressInfo;
import xyz.calretra.amps.adapter.ks.KSDrawAdapter;

/**
 * One Kuaishou draw ad as AMPS draw ad: render() takes the ad's view and forwards its show, click
 * and video events.
 */
public class KSDrawAd implements AMPSDrawAdExpressInfo {
    private KsDrawAd ksDrawAd;
    private final Context context;
    private AMPSDrawAdExpressListener expressListener;
    private AMPSDrawAdVideoListener videoListener;

    public KSDrawAd(KsDrawAd ksDrawAd, KSDrawAdapter adapter, Context context) {
        this.ksDrawAd = ksDrawAd;
        this.context = context;
    }

    @Override
    public void setAMPSDrawAdExpressInfoListener(AMPSDrawAdExpressListener listener) {
        expressListener = listener;
    }

    @Override
    public void setAMPSDrawAdVideoListener(AMPSDrawAdVideoListener listener) {
        videoListener = listener;
    }

    @Override
    public void render() {
        View view = ksDrawAd == null ? null : ksDrawAd.getDrawView(context);
        if (view == null) {
            if (expressListener != null) {
                expressListener.onRenderFail(null, "draw ad has no view", -1);
            }
            return;
        }
        ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                if (expressListener != null) {
                    expressListener.onAdClicked();
                }
            }

            @Override
            public void onAdShow() {
                if (expressListener != null) {
                    expressListener.onAdShow();
                }
            }

            @Override
            public void onVideoPlayStart() {
                if (videoListener != null) {
                    videoListener.onVideoAdStartPlay();
                }
            }

            @Override
            public void onVideoPlayEnd() {
                if (videoListener != null) {
                    videoListener.onVideoAdComplete();
                }
            }
        });
        if (expressListener != null) {
            expressListener.onRenderSuccess(view, view.getWidth(), view.getHeight());
        }
    }

    @Override
    public void destroy() {
        ksDrawAd = null;
    }
}
