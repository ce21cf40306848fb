package biz.dalrilor.adn.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import biz.dalrilor.adn.ad.publish.ad.unified.IUnifiedAdConfig;
import biz.dalrilor.adn.ad.publish.ad.unified.view.ASNPUnifiedExpressContainer;

import java.util.List;

/**
 * A container that shows a unified ad. loadAd loads one for its position with the SDK config and
 * binds it; an app may instead bind an ad to its own views in it. Clicks count through the ad's
 * rules, and the monitor reports the exposure once the container has been in view long enough.
 */
public class UnifiedExpressView extends FrameLayout {
    private static final long CHECK_INTERVAL_MS = 200;
    public String adPosId;
    public UnifiedAdImpl boundAd;
    private final Monitor monitor = new Monitor();

    public UnifiedExpressView(Context context, String adPosId) {
        super(context);
        this.adPosId = adPosId;
    }

    public UnifiedExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnifiedExpressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UnifiedExpressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Loads a unified ad for this position. requestData, when given, sets the click and exposure
     * rules until a loaded bid brings its own; videoListener hears the video the ad plays in a media
     * view. The SDK must have been started (ConfigInstance.init).
     */
    public void loadAd(AdRequestData requestData, final AdLoadListener loadListener, final VideoListener videoListener) {
        if (requestData != null) {
            SingletonManager.getInstance().getSingleInstance(getContext(), adPosId).bindData(requestData);
        }
        ConfigInstance configInstance = ConfigInstanceManager.getInstance().getSingleInstance(getContext(), adPosId);
        if (configInstance.getInitConfig() == null) {
            loadListener.onAdFailed(AdErrorCode.ERROR_UNEXPECTED);
            return;
        }
        AdRequestLoader loader = new AdRequestLoader(getContext(), adPosId, AdType.UNIFIED);
        loader.setAdListener(new AdLoadListener() {
            @Override
            public void onAdLoaded(List<AdItem> ads) {
                if (!ads.isEmpty() && ads.get(0) instanceof UnifiedAdImpl && UnifiedExpressView.this instanceof ASNPUnifiedExpressContainer) {
                    ((UnifiedAdImpl) ads.get(0)).bindAdToRootContainer(getContext(), (ASNPUnifiedExpressContainer) UnifiedExpressView.this, null);
                    ((UnifiedAdImpl) ads.get(0)).dispatchEvent(videoListener);
                }
                loadListener.onAdLoaded(ads);
            }

            @Override
            public void onAdFailed(AdErrorCode errorCode) {
                loadListener.onAdFailed(errorCode);
            }
        });
        loader.loadAd(configInstance.getInitConfig(), configInstance.getConfig(),
                new IUnifiedAdConfig.Builder().setSpaceID(adPosId).setApiKey(configInstance.getInitConfig().getAppId()).build(),
                new AdEventData());
    }

    /** Shows the ad (its own view when the container is empty) and makes the container its click area. */
    public void bindAd(final UnifiedAdImpl ad, final List<View> exceptionViews) {
        boundAd = ad;
        ad.bindView(this);
        if (getChildCount() == 0) {
            AdView view = new AdView(getContext());
            view.show(ad.creative(ad.getBidResponse().getNativeAd()));
            addView(view);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.verify(AdEvent.DeeplinkEventType.AD_CLICK, v);
            }
        });
        if (exceptionViews != null) {
            for (View view : exceptionViews) {
                view.setClickable(true);
            }
        }
        monitor.start();
    }

    public Monitor getMonitor() {
        return monitor;
    }

    /** Checks every 200 ms whether the bound ad's exposure counts yet, until it has. */
    public class Monitor implements Runnable {
        private boolean running;

        public void start() {
            if (!running) {
                running = true;
                post(this);
            }
        }

        @Override
        public void run() {
            UnifiedAdImpl ad = boundAd;
            if (ad != null && !ad.exposureCounted && isShown()) {
                if (ad.tracker.getTimestamp() == 0) {
                    ad.tracker.setTimestamp(System.currentTimeMillis());
                }
                ad.verify(AdEvent.DeeplinkEventType.AD_EXPOSURE, UnifiedExpressView.this);
            }
            running = ad == null || !ad.exposureCounted;
            if (running) {
                postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    }
}
