package biz.dalrilor.adn.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import xyz.calretra.common.v2.dev.info.PackageUtil;

/**
 * A loaded ad: its bid, placement config and event data. Events of the shown ad go to its tracking
 * URLs and to the listener that createAdEventListener makes; a click opens the deep link or the
 * landing page. As the BaseAdView of its view (the one createAdView makes, or a unified ad's
 * container), each event also records the request of its position and goes to the AdCallback
 * set on the ad.
 */
public abstract class BaseAdImpl extends BaseAdView implements AdItem {
    public final Context context;
    public final BidResponse bidResponse;
    public final AdConfigBase adConfig;
    public final AdEventData tracker;
    public final EventTracker adRenderer = super.tracker;
    public final DeeplinkState deeplinkState = new DeeplinkState();
    public AdEvent adEvent;
    public VideoPlayer player;

    public BaseAdImpl(Context context, BidResponse bidResponse, AdConfigBase adConfig, AdEventData tracker) {
        super(context, adConfig == null ? "" : String.valueOf(adConfig.getApiKey()));
        this.context = context;
        this.bidResponse = bidResponse;
        this.adConfig = adConfig;
        this.tracker = tracker;
        adRenderer.attach(bidResponse.getEvents());
        adRenderer.start();
        adEvent = createAdEventListener();
    }

    public AdEvent createAdEventListener() {
        return new AdEventHelper.Base();
    }

    /** A view of the creative (the first native item when there are any) that reports its events. */
    public AdCallback createAdView(String creativeType, int width, NativeAdData adData, String returnCreativeWidth) {
        ExpressRenderView view = new ExpressRenderView(context, this);
        bindView(view);
        view.show(creative(adData));
        return view;
    }

    /** Makes view the ad's view for its events, keeping the bid's tracking events (bind clears them). */
    public void bindView(View view) {
        bind(view, adConfig == null ? null : adConfig.getAdType(), adConfig == null ? null : adConfig.getSpaceID(), bidResponse.getReqId());
        adRenderer.attach(bidResponse.getEvents());
    }

    public CreativeInfo creative(NativeAdData adData) {
        if (adData != null && adData.getItems() != null && !adData.getItems().isEmpty()) {
            return adData.getItems().get(0);
        }
        return bidResponse.getCreative();
    }

    /** Tells the trackers and the listener of an event of the shown ad. */
    public void onAdEvent(PlayEvent event) {
        if (event == AdEvent.DeeplinkEventType.AD_EXPOSURE) {
            ConfigInstanceManager.getInstance().getSingleInstance(context, "").setAdMetaData(
                    new AdMetaData(tracker.getAppKey(), getAdId(), 1));
        }
        reportEvent(event);
        if (event == AdEvent.DeeplinkEventType.AD_CLICK) {
            openTarget();
        }
        if (adEvent != null) {
            adEvent.notifyEvent(event);
        }
    }

    /**
     * Opens the deep link when an app takes it, else the landing page, following the outcome in
     * deeplinkState and telling the lifecycle monitor of the landing page.
     */
    private void openTarget() {
        CreativeInfo creative = creative(bidResponse.getNativeAd());
        if (creative == null) {
            return;
        }
        if (!TextUtils.isEmpty(creative.getPackageName())) {
            deeplinkState.onDeeplinkEvent(PackageUtil.isInstall(context, creative.getPackageName())
                    ? DeeplinkMonitor.DeeplinkEventType.APP_INSTALLED : DeeplinkMonitor.DeeplinkEventType.APP_NOT_INSTALLED);
        }
        if (TextUtils.isEmpty(creative.getDeeplink())) {
            deeplinkState.onDeeplinkEvent(DeeplinkMonitor.DeeplinkEventType.DEEPLINK_INFO_EMPTY);
        } else {
            deeplinkState.onDeeplinkEvent(DeeplinkMonitor.DeeplinkEventType.INVOKE_DEEPLINK);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(creative.getDeeplink())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
                deeplinkState.onDeeplinkEvent(DeeplinkMonitor.DeeplinkEventType.DEEPLINK_INVOKE_SUCCESS);
                return;
            }
            deeplinkState.onDeeplinkEvent(DeeplinkMonitor.DeeplinkEventType.DEEPLINK_INVOKE_FAILED);
        }
        if (TextUtils.isEmpty(creative.getLandingUrl())) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(creative.getLandingUrl())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            deeplinkState.onDeeplinkEvent(DeeplinkMonitor.DeeplinkEventType.LANDING_PAGE_INVOKE);
            if (deeplinkState.isDeeplinkFailed()) {
                ActivityLifecycleMonitor.INSTANCE.dpFailEnterLandingPage(bidResponse.getReqId());
            } else {
                ActivityLifecycleMonitor.INSTANCE.enterLandingPage();
            }
        } catch (RuntimeException e) {
            Logger.log(e);
        }
    }

    @Override
    public void onDataReady() {
    }

    @Override
    public BidResponse getBidResponse() {
        return bidResponse;
    }

    @Override
    public String getAdId() {
        return bidResponse.getBidId();
    }

    @Override
    public void destroyAd() {
        adEvent = null;
        adRenderer.stop();
        if (player != null) {
            player.pause();
        }
    }
}
