/*
 * Adapts ks SDK draw (vertical video) ads to the AMPS draw adapter contract. startBid sets up the
 * SDK, then either loads ads at once for client-side bidding or fetches a server-side bid
 * response. loadNetworkAd reuses client-side results or loads with the stored bid response. The
 * SDK's ad list is kept as one group: its first element supplies the bid price, the win and loss
 * notices and the extra info. getDrawListInfo wraps every element in a KSDrawAd for the caller.
 */
package xyz.calretra.amps.adapter.ks;

import android.content.Context;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdAdapter;
import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdAdapterListener;
import xyz.calretra.amps.ad.draw.inter.AMPSDrawAdExpressInfo;
import xyz.calretra.amps.adapter.ks.data.KSDrawAd;
import xyz.calretra.amps.adapter.ks.inner.BiddingRequestCallback;
import xyz.calretra.amps.adapter.ks.model.BidResponseModel;
import xyz.calretra.amps.adapter.ks.util.KSBiddingRequestUtil;
import xyz.calretra.amps.base.AMPSBidResult;
import xyz.calretra.amps.common.AMPSErrorCode;
import xyz.calretra.amps.inner.AMPSAdBiddingListener;
import xyz.calretra.amps.model.AMPSAdapterModel;
import xyz.calretra.amps.tool.AMPSLogUtil;

public class KSDrawAdapter extends AMPSDrawAdAdapter {

    /**
     * Holds the list exactly as the SDK delivered it. It is null or non-empty, and destroy clears
     * it.
     */
    private List<KsDrawAd> mKsDrawAds;

    //S2S bidding
    private String mBidResponse;
    private String mBidResponseV2;
    private BidResponseModel mBidResponseModel;

    @Override
    public void startBid(Context context, AMPSAdapterModel adapterModel, AMPSAdBiddingListener listener) {
        super.startBid(context, adapterModel, listener);

        initSDK();

        // Client-side sources load the ads here so the first ad's ECPM can be bid; server-side
        // sources only fetch a bid response.
        if (isC2SAdSource()) {
            loadDrawAd();
        } else if (isS2SAdSource()) {
            startS2SBidding();
        }

    }

    @Override
    public void loadNetworkAd(Context context, AMPSAdapterModel adapterModel, AMPSDrawAdAdapterListener listener) {
        super.loadNetworkAd(context, adapterModel, listener);

        // Only client-side results are reused. A server-side source always loads here, carrying
        // its stored bid response into the scene.
        if (isC2SAdSource() && mKsDrawAds != null && mKsDrawAds.size() > 0) {
            onAdLoad();
        } else {
            initSDK();
            loadDrawAd();
        }
    }

    private void initSDK() {
        KSInitMediation.getInstance().initSDK(mInitAdapterConfig, null);
    }

    /**
     * load draw ad
     */
    private void loadDrawAd() {
        AMPSLogUtil.d("amps_log_tag", "KSSDK start loadDrawAd spaceId:" + mSpaceId);
        // mSpaceId must be numeric text, since Long.parseLong throws before any request is made.
        KsScene.Builder builder = new KsScene.Builder(Long.parseLong(mSpaceId));

        // A server-side bid response takes precedence over the V2 one; with neither, a plain
        // request is made.
        if (!TextUtils.isEmpty(mBidResponse)) {
            builder.setBidResponse(mBidResponse);
        } else if (!TextUtils.isEmpty(mBidResponseV2)) {
            builder.setBidResponseV2(mBidResponseV2);
        }

        // The requested width comes from expressViewWidth and the number of ads from adCount.
        builder.width(expressViewWidth);
        builder.adNum(adCount).build();
        KsScene kScene = builder.build();

        KsAdSDK.getLoadManager().loadDrawAd(kScene, new KsLoadManager.DrawAdListener() {
            @Override
            public void onError(int code, String msg) {
                AMPSLogUtil.d("amps_log_tag", "KSSDK loadDrawAd onError code:" + code + " message:" + msg + " spaceId:" + mSpaceId);
                onAdFailed(code + "", msg);
            }

            @Override
            public void onDrawAdLoad(List<KsDrawAd> list) {
                AMPSLogUtil.d("amps_log_tag", "KSSDK loadDrawAd onFeedAdLoad");
                // A null or empty list counts as a failure and leaves any earlier list in place.
                if (list == null || list.size() == 0) {
                    onAdFailed(AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_AD_IS_NULL.getErrorCode(), AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_AD_IS_NULL.getErrorMsg());
                    return;
                }

                mKsDrawAds = list;
                KsDrawAd ksDrawAd = mKsDrawAds.get(0);
                // The first ad's ECPM is the price for the whole group, or 0 if that element is
                // null.
                int price = ksDrawAd != null ? ksDrawAd.getECPM() : 0;

                if (isC2SAdSource()) {
                    onC2SBiddingSuccess(price);
                } else {
                    onAdLoad();
                }
            }
        });
    }

    private void startS2SBidding() {
        // On success the response and model are stored before the ECPM is reported, so
        // loadNetworkAd can attach them to the scene.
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
     * 获取draw融合下的ks draw ad对象
     * get ks draw ad for draw feed
     */
    public KsDrawAd getKsDrawAd() {
        // Returns the first ad, or null for a null or empty list or a null first element.
        if (mKsDrawAds == null || mKsDrawAds.size() == 0) return null;
        KsDrawAd ksDrawAd = mKsDrawAds.get(0);
        if (ksDrawAd == null) return null;

        return ksDrawAd;
    }

    /**
     * 销毁广告，释放资源
     * Destroy the ad and release the resources
     */
    @Override
    public void destroy() {
        super.destroy();
        // The list is emptied before the reference is dropped, so isValid turns false and
        // loadNetworkAd loads again.
        if (mKsDrawAds != null) {
            mKsDrawAds.clear();
            mKsDrawAds = null;
        }
    }

    @Override
    public String getAdapterVersion() {
        return "5.1.59101.1";
    }

    @Override
    public List<AMPSDrawAdExpressInfo> getDrawListInfo() {
        // Always returns a list, empty when nothing is loaded. Each ad is wrapped together with
        // this adapter and mContext.
        List<AMPSDrawAdExpressInfo> resultList = new ArrayList<>();
        if (mKsDrawAds != null && mKsDrawAds.size() > 0) {
            for (KsDrawAd ksDrawAd : mKsDrawAds) {
                KSDrawAd drawAd = new KSDrawAd(ksDrawAd, this, mContext);
                resultList.add(drawAd);
            }
        }

        return resultList;
    }

    @Override
    public void sendWinNotice(AMPSBidResult customBidResult) {
        try {
            // Client-side wins send the first ad's ECPM; server-side wins send the stored bid
            // model. Exceptions are printed and swallowed.
            KsDrawAd ksDrawAd = getKsDrawAd();
            if (ksDrawAd != null) {
                int price = ksDrawAd.getECPM();

                if (isC2SAdSource()) {
                    KSAdManagerHolder.sendWinNotification(ksDrawAd, price);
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
            KsDrawAd ksDrawAd = getKsDrawAd();
            // A loss is reported only for the first ad and only when a bid result is given.
            if (ksDrawAd != null && customBidResult != null) {
                KSAdManagerHolder.sendLossNotification(ksDrawAd, customBidResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isValid() {
        return mKsDrawAds != null && mKsDrawAds.size() != 0;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        // Extra info comes from the first ad only; null when none is loaded.
        KsDrawAd ksDrawAd = getKsDrawAd();
        if (ksDrawAd != null) {
            return ksDrawAd.getMediaExtraInfo();
        }

        return null;
    }
}
