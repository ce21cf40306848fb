package biz.dalrilor.adn.ads;

import android.content.Context;
import android.text.TextUtils;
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
 * clicks against the bid's rules (ClickEventHandler) before they count.
 */
public class UnifiedAdImpl extends BaseAdImpl implements UnifiedAd {
    private final BindingCallback clickHandler;
    private final CreativeInfo creative;
    private final FeedbackManager feedbackManager = new FeedbackManager();
    private IUnifiedAdBindListener bindListener;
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

    @Override
    public void bindAdToMediaView(Context context, ASNPUnifiedMediaView mediaView) {
        ImageView image = new ImageView(context);
        ImageLoader.getInstance().with(image).load(getMainImageUrl()).placeholder(R.drawable.stl_bsyad_plg_default_app_icon).start();
        mediaView.removeAllViews();
        mediaView.addView(image);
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

    /** Passes an exposure or click through the bid's rules; it counts only when they let it. */
    public void verify(final PlayEvent event, View view) {
        clickHandler.handleEvent(event, view, tracker, new BindingCallback.StateListener() {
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
