package xyz.calretra.amps.base;

import android.content.Context;

import java.util.List;
import java.util.Map;

import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.common.AMPSErrorCode;
import xyz.calretra.amps.inner.AMPSAdBiddingListener;
import xyz.calretra.amps.model.AMPSAdapterModel;
import xyz.calretra.amps.model.config.response.AdSourceModel;

/**
 * One ad network's ad for one ad source. A mediation manager bids or loads it and receives its
 * events through an AMPSAdapterListener; the format's adapter class (banner, draw, reward video,
 * ...) adds the typed load and show calls.
 */
public abstract class AMPSBaseAdapter {
    protected Context mContext;
    protected String mSpaceId;
    protected String mAccountId;
    protected String mServerUrl;
    protected int mFloorEcpm;
    protected AMPSAdapterModel mInitAdapterConfig;
    protected AdSourceModel mAdSourceModel;
    protected AMPSAdapterListener mAdapterListener;
    protected AMPSAdBiddingListener mBiddingListener;
    private int mEcpm;

    private void setUp(Context context, AMPSAdapterModel adapterModel) {
        mContext = context;
        mInitAdapterConfig = adapterModel;
        mAdSourceModel = adapterModel.getAdSource();
        mSpaceId = mAdSourceModel.getSpaceId();
        mAccountId = mAdSourceModel.getAppId();
        mServerUrl = mAdSourceModel.getServerUrl();
        mFloorEcpm = mAdSourceModel.getEcpm();
        mEcpm = mAdSourceModel.getEcpm();
    }

    public void startBid(Context context, AMPSAdapterModel adapterModel, AMPSAdBiddingListener listener) {
        setUp(context, adapterModel);
        mBiddingListener = listener;
    }

    protected void loadNetworkAd(Context context, AMPSAdapterModel adapterModel, AMPSAdapterListener listener) {
        setUp(context, adapterModel);
        mAdapterListener = listener;
    }

    /** Loads through the format's typed loadNetworkAd. */
    public abstract void load(Context context, AMPSAdapterModel adapterModel, AMPSAdapterListener listener);

    public boolean isC2SAdSource() {
        return mAdSourceModel != null && "C2S".equalsIgnoreCase(mAdSourceModel.getBiddingType());
    }

    public boolean isS2SAdSource() {
        return mAdSourceModel != null && "S2S".equalsIgnoreCase(mAdSourceModel.getBiddingType());
    }

    /** A client-side bid's price; when the ad was loaded rather than bid for, that is its load. */
    protected void onC2SBiddingSuccess(int ecpm) {
        mEcpm = ecpm;
        if (mBiddingListener != null) {
            mBiddingListener.onBiddingSuccess(this, ecpm);
        } else {
            onAdLoad();
        }
    }

    protected void onS2SBiddingSuccess(int ecpm) {
        mEcpm = ecpm;
        if (mBiddingListener != null) {
            mBiddingListener.onBiddingSuccess(this, ecpm);
        }
    }

    protected void onS2SBiddingFail(String code, String msg) {
        if (mBiddingListener != null) {
            mBiddingListener.onBiddingFail(this, new AMPSError(code, msg));
        }
    }

    /** The first of the ads a network answered, or null after reporting that it gave none. */
    protected <T> T firstAdOrFail(List<T> ads) {
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            AMPSErrorCode.ChannelErrorEnum error = AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_AD_IS_NULL;
            onAdFailed(error.getErrorCode(), error.getErrorMsg());
            return null;
        }
        return ads.get(0);
    }

    /** A loaded ad: its price as the bid of a client-side source, else the load itself. */
    protected void reportLoaded(int ecpm) {
        if (isC2SAdSource()) {
            onC2SBiddingSuccess(ecpm);
        } else {
            onAdLoad();
        }
    }

    protected void onAdLoad() {
        if (mAdapterListener != null) {
            mAdapterListener.onAdLoad(this);
        }
    }

    protected void onAdFailed(String code, String msg) {
        if (mAdapterListener != null) {
            mAdapterListener.onAdFailed(this, new AMPSError(code, msg));
        } else if (mBiddingListener != null) {
            mBiddingListener.onBiddingFail(this, new AMPSError(code, msg));
        }
    }

    protected void onAdShow() {
        if (mAdapterListener != null) {
            mAdapterListener.onAdShow(this);
        }
    }

    protected void onAdClicked() {
        if (mAdapterListener != null) {
            mAdapterListener.onAdClicked(this);
        }
    }

    protected void onAdDismiss() {
        if (mAdapterListener != null) {
            mAdapterListener.onAdDismiss(this);
        }
    }

    protected void onAdShowFailed(String code, String msg) {
        if (mAdapterListener != null) {
            mAdapterListener.onAdShowFailed(this, new AMPSError(code, msg));
        }
    }

    /** Tells the network that its ad won the auction. */
    public void sendWinNotice(AMPSBidResult bidResult) {
    }

    /** Tells the network that its ad lost the auction. */
    public void sendLossNotice(AMPSBidResult bidResult) {
    }

    public int getEcpm() {
        return mEcpm;
    }

    public String getSeatId() {
        return mAdSourceModel != null ? mAdSourceModel.getSeatId() : null;
    }

    /** The network's own ad object, for reading its creative. */
    public Object getChannelAdObject() {
        return null;
    }

    public String getMediaCustomExtraJsonInfo() {
        return null;
    }

    public boolean isValid() {
        return false;
    }

    public abstract String getAdapterVersion();

    public Map<String, Object> getMediaExtraInfo() {
        return null;
    }

    public void destroy() {
        mAdapterListener = null;
        mBiddingListener = null;
    }
}
