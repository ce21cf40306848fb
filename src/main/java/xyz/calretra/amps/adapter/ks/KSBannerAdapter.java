/*
 * Adapts banner ads from the ks SDK (KsAdSDK) to the AMPS banner adapter contract. startBid sets
 * up the SDK, then takes one of two paths. For client-side bidding it loads the ad at once and
 * reports its ECPM. For server-side bidding it only fetches a bid response and keeps it for the
 * later load. loadNetworkAd either reports an ad that is already loaded or calls loadBannerAd,
 * which puts any kept bid response into the KsScene. The loaded ad and its view back showAd, the
 * win and loss notices, isValid and getMediaExtraInfo until destroy clears them.
 */
package xyz.calretra.amps.adapter.ks;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsBannerAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.Map;

import xyz.calretra.amps.ad.banner.adapter.AMPSBannerAdAdapterListener;
import xyz.calretra.amps.ad.banner.adapter.AMPSBannerAdapter;
import xyz.calretra.amps.adapter.ks.inner.BiddingRequestCallback;
import xyz.calretra.amps.adapter.ks.model.BidResponseModel;
import xyz.calretra.amps.adapter.ks.util.KSBiddingRequestUtil;
import xyz.calretra.amps.base.AMPSBidResult;
import xyz.calretra.amps.common.AMPSErrorCode;
import xyz.calretra.amps.inner.AMPSAdBiddingListener;
import xyz.calretra.amps.model.AMPSAdapterModel;
import xyz.calretra.amps.tool.AMPSLogUtil;
import xyz.calretra.common.v2.dev.info.ScreenUtil;

public class KSBannerAdapter extends AMPSBannerAdapter {

    /**
     * Set only when the SDK delivers a non-null ad; isValid, the win and loss notices and
     * getMediaExtraInfo all depend on it.
     */
    private KsBannerAd mKsBannerAd;
    /**
     * Built from the loaded ad with the interaction listener attached. loadNetworkAd treats a
     * non-null view as already loaded and skips a second request, and showAd fails without it.
     */
    private View mBannerView;

    //S2S bidding
    private String mBidResponse;
    private String mBidResponseV2;
    /**
     * Kept from a successful server-side bid so that sendWinNotice can report the win through
     * KSBiddingRequestUtil.
     */
    private BidResponseModel mBidResponseModel;

    @Override
    public void startBid(Context context, AMPSAdapterModel adapterModel, AMPSAdBiddingListener listener) {
        super.startBid(context, adapterModel, listener);

        initSDK();

        // Client-side sources load the real ad here so its ECPM can be bid. Server-side sources
        // only fetch a bid response here. Other source types do nothing at this step.
        if (isC2SAdSource()) {
            loadBannerAd();
        } else if (isS2SAdSource()) {
            startS2SBidding();
        }

    }

    @Override
    public void loadNetworkAd(Context context, AMPSAdapterModel adapterModel, AMPSBannerAdAdapterListener listener) {
        super.loadNetworkAd(context, adapterModel, listener);

        // If the bid step already built the view, only success is reported. Otherwise the SDK is
        // set up and the ad is loaded now; a server-side bid response kept in mBidResponse is
        // attached to that load.
        if (isC2SAdSource() && mBannerView != null) {
            onAdLoad();
        } else if (isS2SAdSource() && mBannerView != null) {
            onAdLoad();
        } else {
            initSDK();
            loadBannerAd();
        }
    }

    /**
     * 获取广告尺寸
     * get ad view size
     *
     * @return ad load size
     */
    private ViewGroup.LayoutParams getBannerSize() {
        // Missing sizes fall back to full screen width and a 6.4:1 ratio, e.g. width 1080 gives
        // round(168.75) = 169 height; the computed values are written back into the fields.
        if (expressViewWidth <= 0) {
            expressViewWidth = ScreenUtil.getScreenWidth(mContext);
        }
        if (expressViewHeight <= 0) {
            expressViewHeight = Math.round(expressViewWidth/6.4f);
        }

        return new ViewGroup.LayoutParams(expressViewWidth, expressViewHeight);
    }

    private void initSDK(){
        KSInitMediation.getInstance().initSDK(mInitAdapterConfig, null);
    }

    private void loadBannerAd() {
        AMPSLogUtil.d("amps_log_tag", "KSSDK start loadBannerAd spaceId:" + mSpaceId);
        // 1: portrait, 2: landscape
        int orientation = isLandScape ? 2 : 1;
        // mSpaceId must be numeric text, since Long.parseLong throws before any request is made.
        KsScene.Builder builder = new KsScene.Builder(Long.parseLong(mSpaceId))
                .screenOrientation(orientation);

        // A server-side bid response takes precedence over the V2 one; with neither, a plain
        // request is made.
        if (!TextUtils.isEmpty(mBidResponse)) {
            builder.setBidResponse(mBidResponse);
        } else if (!TextUtils.isEmpty(mBidResponseV2)) {
            builder.setBidResponseV2(mBidResponseV2);
        }

        KsScene bannerScene = builder.build();

        KsAdSDK.getLoadManager().loadBannerAd(bannerScene, new KsLoadManager.BannerAdListener() {
            @Override
            public void onError(int code, String msg) {
                AMPSLogUtil.d("amps_log_tag", "KSSDK loadBannerAd onError code : " + code + " , msg : " + msg);
                onAdFailed(String.valueOf(code), msg);
            }

            @Override
            public void onBannerAdLoad(KsBannerAd ksBannerAd) {
                AMPSLogUtil.d("amps_log_tag", "KSSDK loadBannerAd onBannerAdLoad");

                // A null ad is reported as CHANNEL_ERROR_AD_IS_NULL and nothing is stored.
                if(ksBannerAd == null){
                    onAdFailed(AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_AD_IS_NULL.getErrorCode(), AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_AD_IS_NULL.getErrorMsg());
                    return;
                }

                mKsBannerAd = ksBannerAd;
                int price = mKsBannerAd != null ? mKsBannerAd.getECPM() : 0;

                // The view's callbacks forward click, show, close and show-error events to the
                // base adapter's own events.
                mBannerView = ksBannerAd.getView(mContext, new KsBannerAd.BannerAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        AMPSLogUtil.d("amps_log_tag", "KSSDK loadBannerAd onAdClicked");
                        KSBannerAdapter.this.onAdClicked();
                    }

                    @Override
                    public void onAdShow() {
                        AMPSLogUtil.d("amps_log_tag", "KSSDK loadBannerAd onAdShow");
                        KSBannerAdapter.this.onAdShow();
                    }

                    @Override
                    public void onAdClose() {
                        AMPSLogUtil.d("amps_log_tag", "KSSDK loadBannerAd onAdClosed");
                        onAdDismiss();
                    }

                    @Override
                    public void onAdShowError(int code, String msg) {
                        AMPSLogUtil.d("amps_log_tag", "KSSDK loadBannerAd onAdShowError");
                        onAdShowFailed(String.valueOf(code), msg);
                    }
                }, null);

                // Client-side sources report the ad's ECPM as their bid price; otherwise the load
                // is reported as a success. Either comes once the view is built, as loadNetworkAd
                // and showAd need it.
                if(isC2SAdSource()){
                    onC2SBiddingSuccess(price);
                } else {
                    onAdLoad();
                }
            }
        });
    }

    @Override
    public void showAd(ViewGroup container) {
        // The view is added with the size from getBannerSize. A missing view or container is
        // reported as a show failure with CHANNEL_ERROR_AD_CONTAINER_NULL.
        if(mBannerView != null && container != null){
            container.addView(mBannerView, getBannerSize());
        } else{
            onAdShowFailed(AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_AD_CONTAINER_NULL.getErrorCode(), AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_AD_CONTAINER_NULL.getErrorMsg());
        }
    }

    @Override
    public void sendWinNotice(AMPSBidResult customBidResult) {
        try {
            // Nothing is sent unless an ad was loaded. Client-side wins send the ad's own ECPM;
            // server-side wins send the stored bid model. Exceptions are printed and swallowed so
            // a failing notice never reaches the caller.
            if (mKsBannerAd != null) {
                int price = mKsBannerAd.getECPM();

                if (isC2SAdSource()) {
                    KSAdManagerHolder.sendWinNotification(mKsBannerAd, price);
                } else if (isS2SAdSource()) {
                    KSBiddingRequestUtil.sendWinNotice(mBidResponseModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendLossNotice(AMPSBidResult customBidResult) {
        try {
            // A loss is reported only when both the ad and the winning bid result are present.
            if (mKsBannerAd != null && customBidResult != null) {
                KSAdManagerHolder.sendLossNotification(mKsBannerAd, customBidResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startS2SBidding(){
        // Requests a bid using the server URL, account, space and floor ECPM. On success the
        // response and model are stored before reporting the ECPM, so the later load can use them.
        KSBiddingRequestUtil.getBidResponse(mServerUrl, mAccountId, mSpaceId, mFloorEcpm, new BiddingRequestCallback() {
            @Override
            public void fail(int code, String msg) {
                onS2SBiddingFail(code + "", msg);
            }

            @Override
            public void success(String bidResponse, int ecpm, BidResponseModel responseModel) {
                mBidResponseModel = responseModel;
                mBidResponse = bidResponse;
                onS2SBiddingSuccess(ecpm);
            }
        });
    }

    /**
     * 销毁广告，释放资源
     * Destroy the ad and release the resources
     */
    @Override
    public void destroy() {
        super.destroy();
        // After clearing, isValid returns false and loadNetworkAd would request a new ad.
        mKsBannerAd = null;
        mBannerView = null;
    }

    @Override
    public String getAdapterVersion() {
        return "5.1.59101.1";
    }

    @Override
    public boolean isValid() {
        return mKsBannerAd != null;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        // Returns null when no ad has been loaded.
        if(mKsBannerAd != null){
            return mKsBannerAd.getMediaExtraInfo();
        }

        return null;
    }
}
