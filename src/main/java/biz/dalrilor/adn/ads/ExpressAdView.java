/*
 * Ad view for express ads that routes player and interaction events to app listeners. Interaction
 * events go through AdInteractionListener to the AdListener, and reward events are reported
 * through the renderer before RewardListener is notified. A render listener set beforehand is
 * passed to any ExpressRenderView this view creates.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;

public class ExpressAdView extends BaseAdImpl {

    public AdListener adListener;
    public RewardListener rewardCallback;
    public ExpressRenderView.RenderListener renderListener;
    public final RewardCallback rewardHandler = new RewardCallback();

    public ExpressAdView(Context context, BidResponse adResponse, AdConfigBase config, AdEventData tracker) {
        super(context, adResponse, config, tracker);
    }

    @Override
    public AdEvent createAdEventListener() {
        return new AdInteractionListener();
    }

    @Override
    public AdCallback createAdView(String creativeType, int width, NativeAdData adData, String returnCreativeWidth) {
        // The listener is copied at creation time, so setRenderListener must be called before the
        // view is created for it to take effect. Other view types never get it.
        AdCallback expressRenderView = super.createAdView(creativeType, width, adData, returnCreativeWidth);
        if (expressRenderView instanceof ExpressRenderView) {
            ((ExpressRenderView) expressRenderView).setRenderListener(renderListener);
        }
        return expressRenderView;
    }



    /**
     * Does nothing when no event helper exists.
     */
    public void onAdClose() {
        if (null != adEvent) {
            adEvent.notifyEvent(AdEvent.DeeplinkEventType.AD_CLOSE);
        }
    }

    @Override
    public void destroyAd() {
        // Listeners are cleared before the base teardown, so events raised during or after
        // destruction reach no app code.
        rewardCallback = null;
        adListener = null;
        super.destroyAd();
    }

    public RewardEventHandler getRewardHandler() {
        return rewardHandler;
    }

    public void pauseAd() {
        // Has no effect when no player exists.
        if (null != player) {
            player.pause();
        }
    }





    public void setRenderListener(ExpressRenderView.RenderListener listener) {
        renderListener = listener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setRewardCallback(RewardListener listener) {
        rewardCallback = listener;
    }

    /**
     * Each callback checks adListener for null, so events after destroyAd or before setAdListener
     * are dropped.
     */
    public class AdInteractionListener extends AdEventHelper.Base implements AdInteractionCallback {

        public AdInteractionListener() {
            super();
        }

        @Override
        public void onProgress(PlayEvent pPlayEvent, int pPlayProgress) {
            if (null != adListener) {
                adListener.onAdProgress(pPlayProgress);
            }
        }

        @Override
        public void onAdShow(PlayEvent pPlayEvent) {
            if (null != adListener) {
                adListener.onAdShow();
            }
        }

        @Override
        public void onAdClose(PlayEvent pPlayEvent) {
            if (null != adListener) {
                adListener.onAdClose();
            }
        }

        @Override
        public void onAdClick(PlayEvent pPlayEvent) {
            if (null != adListener) {
                adListener.onAdClick();
            }
        }
    }

    public class RewardCallback implements RewardEventHandler {
        @Override
        public void onVideoEvent(RewardClaimListener pRewardClaimListener) {
        }

        @Override
        public void onRewardEvent(PlayEvent pPlayEvent) {
            // The reward event is reported with this ad's id first, and the app is notified only
            // when a RewardListener is set.
            adRenderer.reportEvent(pPlayEvent, tracker, getAdId());
            if (null != rewardCallback) {
                rewardCallback.onReward();
            }
        }
    }


}
