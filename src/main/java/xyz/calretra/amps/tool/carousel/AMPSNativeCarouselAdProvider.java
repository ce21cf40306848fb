package xyz.calretra.amps.tool.carousel;

import android.content.Context;

import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdapter;
import xyz.calretra.amps.ad.nativead.inter.AMPSNativeAdExpressInfo;
import xyz.calretra.amps.ad.nativead.inter.AMPSNativeAdExpressInfoProxy;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.common.AMPSErrorCode;
import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.manager.CalreTraMediationBaseOpenApiManager;
import xyz.calretra.amps.manager.inter.AMPSAdEventListener;

/**
 * Feeds a native carousel: each request loads one more native ad of the space, up to maxCount ads.
 */
public class AMPSNativeCarouselAdProvider {
    public interface CarouselAdCallback {
        void onCarouselAdLoaded(AMPSNativeAdExpressInfo adExpressInfo);

        void onCarouselAdFailed(AMPSError error);

        void onMaxCountReached();
    }

    private final Context context;
    private final AMPSRequestParameters parameters;
    private final int maxCount;
    private int loaded;
    private CarouselAdCallback callback;
    private CalreTraMediationBaseOpenApiManager manager;

    public AMPSNativeCarouselAdProvider(Context context, AMPSRequestParameters parameters, int maxCount) {
        this.context = context;
        this.parameters = parameters;
        this.maxCount = maxCount;
    }

    public void setCallback(CarouselAdCallback callback) {
        this.callback = callback;
    }

    public void requestNextAd() {
        if (loaded >= maxCount) {
            callback.onMaxCountReached();
            return;
        }
        CalreTraMediationBaseOpenApiManager previous = manager;
        CalreTraMediationBaseOpenApiManager next = new CalreTraMediationBaseOpenApiManager(context, parameters, new AMPSAdEventListener() {
            @Override
            public void onAmpsAdLoaded() {
                AMPSBaseAdapter adapter = manager.getWinAdSourceAdapter();
                if (!(adapter instanceof AMPSNativeAdapter) || ((AMPSNativeAdapter) adapter).getNativeListInfo().isEmpty()) {
                    callback.onCarouselAdFailed(AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_NO_AD.toError());
                    return;
                }
                loaded++;
                callback.onCarouselAdLoaded(new AMPSNativeAdExpressInfoProxy(((AMPSNativeAdapter) adapter).getNativeListInfo().get(0), manager.getComplaintContext()));
            }

            @Override
            public void onAmpsAdFailed(AMPSError error) {
                callback.onCarouselAdFailed(error);
            }

            @Override
            public void onAmpsAdClicked() {
            }

            @Override
            public void onAmpsAdShow() {
            }

            @Override
            public void onAmpsAdDismiss() {
            }
        });
        manager = next;
        next.loadAd();
        if (previous != null) {
            previous.destroy();
        }
    }

    public void destroy() {
        if (manager != null) {
            manager.destroy();
            manager = null;
        }
    }
}
