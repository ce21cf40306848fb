package biz.dalrilor.adn.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import biz.dalrilor.adn.R;
import biz.dalrilor.adn.ad.publish.ad.unified.ASNPUnifiedPattern;
import biz.dalrilor.adn.ad.publish.ad.unified.IUnifiedAdBindListener;
import biz.dalrilor.adn.ad.publish.ad.unified.IUnifiedDownloadInfo;
import biz.dalrilor.adn.ad.publish.ad.unified.view.ASNPUnifiedExpressContainer;
import biz.dalrilor.adn.ad.publish.ad.unified.view.ASNPUnifiedMediaView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A unified ad: its creative for the app's own views, and the binding that checks exposure and
 * clicks against the bid's rules (ClickEventHandler) before they count. As the AdCallback of a
 * GestureAdController and the Reporter of a SensorTrigger, it takes their hits as clicks.
 */
public class UnifiedAdImpl extends BaseAdImpl implements UnifiedAd, AdCallback, SensorTrigger.Reporter, VideoEventSource {
    private final BindingCallback clickHandler;
    private final CreativeInfo creative;
    private final FeedbackManager feedbackManager = new FeedbackManager();
    private IUnifiedAdBindListener bindListener;
    private final VideoEventInfo videoEvents = new VideoEventInfo();
    public volatile boolean exposureCounted;

    public UnifiedAdImpl(Context context, BidResponse bid, AdConfigBase config, AdEventData eventData) {
        super(context, bid, config, eventData);
        creative = creative(bid.getNativeAd());
        clickHandler = SingletonManager.getInstance().getSingleInstance(context, config != null ? config.getSpaceID() : "");
        if (bid.getReport() != null) {
            clickHandler.bindData(bid.getReport());
        }
    }

    private String text(String value) {
        return value != null ? value : "";
    }

    @Override
    public String getTitle() {
        return creative != null ? text(creative.getTitle()) : "";
    }

    @Override
    public String getDesc() {
        return creative != null ? text(creative.getDesc()) : "";
    }

    @Override
    public String getIconUrl() {
        return creative != null ? text(creative.getIconUrl()) : "";
    }

    @Override
    public String getActionButtonText() {
        return creative != null ? text(creative.getActionText()) : "";
    }

    @Override
    public String getAdLogoUrl() {
        return creative != null ? text(creative.getLogoUrl()) : "";
    }

    @Override
    public String getMainImageUrl() {
        return creative != null ? text(creative.getImageUrl()) : "";
    }

    @Override
    public List<String> getImagesUrl() {
        return creative != null && creative.getImages() != null ? creative.getImages() : Collections.<String>emptyList();
    }

    @Override
    public ASNPUnifiedPattern getAdPattern() {
        return ASNPUnifiedPattern.of(creative != null ? creative.getPattern() : 0);
    }

    @Override
    public boolean isDownloadAd() {
        return creative != null && !TextUtils.isEmpty(creative.getPackageName());
    }

    @Override
    public IUnifiedDownloadInfo getDownloadInfo() {
        if (!isDownloadAd()) {
            return null;
        }
        return new IUnifiedDownloadInfo() {
            @Override
            public String getPackageName() {
                return creative.getPackageName();
            }

            @Override
            public String getAppName() {
                return getTitle();
            }
        };
    }

    /** A creative's video plays on a surface in the media view through a pooled player; else its image shows. */
    @Override
    public void bindAdToMediaView(Context context, ASNPUnifiedMediaView mediaView) {
        mediaView.removeAllViews();
        if (creative != null && !TextUtils.isEmpty(creative.getVideoUrl())) {
            SurfaceView surface = new SurfaceView(context);
            mediaView.addView(surface);
            player = PlayerPool.getInstance().obtainPlayer(context, getAdId());
            player.attach(surface.getHolder(), videoEvents);
            player.play(getAdId(), creative.getVideoUrl());
            return;
        }
        ImageView image = new ImageView(context);
        ImageLoader.getInstance().with(image).load(getMainImageUrl()).placeholder(R.drawable.stl_bsyad_plg_default_app_icon).start();
        mediaView.addView(image);
    }

    /** The listener hears the video that bindAdToMediaView plays. */
    @Override
    public void dispatchEvent(VideoListener listener) {
        videoEvents.addListener(listener);
    }

    /** Clicks on the container, but not on the excepted views, count as ad clicks; exposure is watched. */
    @Override
    public void bindAdToRootContainer(Context context, ASNPUnifiedExpressContainer rootView, List<View> exceptionViews) {
        rootView.bindAd(this, exceptionViews);
    }

    @Override
    public void bindAdActionView(List<View> actionableViews) {
        for (View view : actionableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verify(AdEvent.DeeplinkEventType.AD_CLICK, v);
                }
            });
        }
    }

    /** A click on the close view asks why in the feedback dialog; a sent report closes the ad. */
    @Override
    public void bindNegativeFeedbackView(View closeView, final String[] reasons) {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("adId", getAdId());
                params.put("reasons", reasons);
                feedbackManager.showFeedback(v.getContext(), getTitle(), getDesc(), getAdLogoUrl(), params, new ReportCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean reported, Integer code, String message) {
                        if (Boolean.TRUE.equals(reported)) {
                            onAdEvent(AdEvent.DeeplinkEventType.AD_CLOSE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setBindAdListener(IUnifiedAdBindListener listener) {
        bindListener = listener;
    }

    /** A swipe (code 5) on the view of the ad's gesture controller, checked as a click. */
    @Override
    public void onAdEvent(View view, int code) {
        verify(AdEvent.DeeplinkEventType.AD_CLICK, view, trigger(code, null));
    }

    /** A tilt (code 4) or shake (code 1) with its peak readings, checked as a click on the ad's view. */
    @Override
    public void reportEvent(int code, float x, float y, float z, int flag, long elapsedMs, String extra) {
        verify(AdEvent.DeeplinkEventType.AD_CLICK, adView, trigger(code, new SensorRecords.SensorReading(x, y, z)));
    }

    private AdEventData trigger(int code, SensorRecords.SensorReading reading) {
        AdEventData data = tracker.deepCopy();
        data.setEventCode(code);
        data.setSensorData(new SensorRecords.SensorData().put(code, reading));
        return data;
    }

    /** Passes an exposure or click through the bid's rules; it counts only when they let it. */
    public void verify(final PlayEvent event, View view) {
        verify(event, view, tracker);
    }

    public void verify(final PlayEvent event, View view, AdEventData data) {
        clickHandler.handleEvent(event, view, data, new BindingCallback.StateListener() {
            @Override
            public void onStart() {
                onAdEvent(event);
            }

            @Override
            public void onEnd() {
            }
        });
    }

    @Override
    public void onAdEvent(PlayEvent event) {
        if (event == AdEvent.DeeplinkEventType.AD_EXPOSURE) {
            exposureCounted = true;
        }
        super.onAdEvent(event);
        if (bindListener == null) {
            return;
        }
        if (event == AdEvent.DeeplinkEventType.AD_EXPOSURE) {
            bindListener.onAdShow();
        } else if (event == AdEvent.DeeplinkEventType.AD_CLICK) {
            bindListener.onAdClick();
        } else if (event == AdEvent.DeeplinkEventType.AD_CLOSE) {
            bindListener.onAdClose();
        }
    }
}
