package xyz.calretra.amps.ad.nativead.inter;

import android.view.View;
import android.view.ViewGroup;

import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdExpressListener;
import xyz.calretra.amps.tool.complaint.AMPSComplaintManager;
import xyz.calretra.amps.tool.complaint.AMPSComplaintReportContext;

/**
 * A native ad shown in a carousel: once it has rendered and shows, the carousel's complaint button
 * is put on (or refreshed in) the carousel container.
 */
public class AMPSNativeAdExpressInfoProxy implements AMPSNativeAdExpressInfo {
    private final AMPSNativeAdExpressInfo ad;
    private final AMPSComplaintReportContext reportContext;
    private ViewGroup carouselContainer;

    public AMPSNativeAdExpressInfoProxy(AMPSNativeAdExpressInfo ad, AMPSComplaintReportContext reportContext) {
        this.ad = ad;
        this.reportContext = reportContext;
    }

    public void setCarouselContainer(ViewGroup container) {
        carouselContainer = container;
    }

    @Override
    public void setAMPSNativeAdExpressListener(AMPSNativeAdExpressListener listener) {
        ad.setAMPSNativeAdExpressListener(new AMPSNativeAdExpressListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                listener.onRenderSuccess(view, width, height);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                listener.onRenderFail(view, msg, code);
            }

            @Override
            public void onAdClosed(View view) {
                listener.onAdClosed(view);
            }

            @Override
            public void onAdShow() {
                listener.onAdShow();
                View button = AMPSComplaintManager.getInstance().tryCreateOrRefreshCarouselButton(carouselContainer, carouselContainer == null ? null : carouselContainer.getContext(),
                        carouselContainer, "7", true, reportContext, listener::onComplaintSuccess);
                if (button != null) {
                    listener.onAdShow(button);
                }
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }
        });
    }

    @Override
    public void render() {
        ad.render();
    }

    @Override
    public void destroy() {
        ad.destroy();
    }
}
