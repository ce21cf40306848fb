package xyz.calretra.amps.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import xyz.calretra.amps.ad.banner.adapter.AMPSBannerAdapter;
import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdAdapter;
import xyz.calretra.amps.ad.reward.AMPSRewardVideoLoadEventListener;
import xyz.calretra.amps.ad.reward.adapter.AMPSRewardVideoAdapter;
import xyz.calretra.amps.ad.unified.adapter.AMPSUnifiedNativeAdapter;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;
import xyz.calretra.amps.base.AMPSAdapterListener;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.base.AMPSBidResult;
import xyz.calretra.amps.channel.AdDataHookManager;
import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.common.AMPSErrorCode;
import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.inner.AMPSAdBiddingListener;
import xyz.calretra.amps.manager.inter.AMPSAdEventListener;
import xyz.calretra.amps.manager.inter.AMPSLoadEventListener;
import xyz.calretra.amps.model.AMPSAdapterModel;
import xyz.calretra.amps.model.config.response.AdSourceModel;
import xyz.calretra.amps.model.config.response.SpaceModel;
import xyz.calretra.amps.report.AMPSEventReportCode;
import xyz.calretra.amps.report.AMPSReportMediation;
import xyz.calretra.amps.report.model.request.AMPSReportRequestModel;
import xyz.calretra.amps.report.model.request.AdModel;
import xyz.calretra.amps.report.model.request.EventModel;
import xyz.calretra.amps.tool.AMPSLogUtil;
import xyz.calretra.amps.tool.SplashDrawUtil;
import xyz.calretra.amps.tool.complaint.AMPSComplaintReportContext;
import xyz.calretra.amps.tool.hook.AdClickAuditor;
import xyz.calretra.amps.tool.hook.AdHookStartActivityManager;
import xyz.calretra.amps.tool.util.AMPSStringUtil;

/**
 * Loads one mediation space: finds it in the config, lets its bidding (C2S and S2S) ad sources
 * whose adapters have a bid step bid and loads the best bid, then tries the other ad sources in
 * order (each through its network's adapter) until one fills within the request's time-out, keeps
 * that winner and shows it. An ad source whose type differs from the space's is shown in a mix
 * container.
 */
public class CalreTraMediationBaseOpenApiManager implements AMPSAdapterListener, AMPSAdBiddingListener {
    /** The adapter package and class prefix of each network seat. */
    private static final Map<String, String> SEAT_ADAPTERS = Collections.singletonMap("1005", "xyz.calretra.amps.adapter.ks.KS");
    /** The adapter class suffix of each ad type. */
    private static final Map<String, String> TYPE_ADAPTERS = new HashMap<>();

    static {
        TYPE_ADAPTERS.put("2", "SplashAdapter");
        TYPE_ADAPTERS.put("3", "InterstitialAdapter");
        TYPE_ADAPTERS.put("4", "BannerAdapter");
        TYPE_ADAPTERS.put("5", "RewardVideoAdapter");
        TYPE_ADAPTERS.put("6", "DrawAdapter");
        TYPE_ADAPTERS.put("7", "NativeAdapter");
        TYPE_ADAPTERS.put("8", "UnifiedNativeAdapter");
    }

    protected Context mContext;
    protected String mSpaceId;
    protected SpaceModel mSpaceModel;
    protected AMPSRequestParameters mAMPSRequestParameters;
    protected AMPSUnifiedNativeItem item;

    private AMPSLoadEventListener mLoadEventListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = () -> finishLoad(null, AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_TIMEOUT.toError());
    private List<AdSourceModel> mSources = Collections.emptyList();
    /** The bidding sources' adapters, and the price each bid (null for none) once it has answered. */
    private final Map<AMPSBaseAdapter, AdSourceModel> mBidders = new LinkedHashMap<>();
    private final Map<AMPSBaseAdapter, Integer> mBids = new HashMap<>();
    /** The auction's outcome, told to its winner once that has loaded. */
    private AMPSBidResult mBidResult;
    private int mNextSource;
    private boolean mLoadFinished;
    private boolean mClickReported;
    private AMPSBaseAdapter mLoadingAdapter;
    private AdSourceModel mLoadingSource;
    private AMPSBaseAdapter mWinAdapter;
    private AdSourceModel mWinSource;
    private AMPSError mLastError;
    private String mSessionId;
    private long mShowTime;

    public CalreTraMediationBaseOpenApiManager(Context context, AMPSRequestParameters parameters, AMPSLoadEventListener listener) {
        mContext = context;
        mAMPSRequestParameters = parameters;
        mSpaceId = parameters.getSpaceId();
        mLoadEventListener = listener;
    }

    public void loadAd() {
        mSessionId = AMPSStringUtil.createRequestId();
        mLoadFinished = false;
        mNextSource = 0;
        mSpaceModel = AMPSAdSourceDataProvider.getInstance().buildDispatcherModel(mAMPSRequestParameters);
        if (mSpaceModel == null) {
            finishLoad(null, AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_SPACE_NOT_FOUND.toError());
            return;
        }
        mSources = new ArrayList<>();
        mBidders.clear();
        mBids.clear();
        mBidResult = null;
        if (mSpaceModel.getAdSources() != null) {
            for (AdSourceModel source : mSpaceModel.getAdSources()) {
                boolean bids = "C2S".equalsIgnoreCase(source.getBiddingType()) || "S2S".equalsIgnoreCase(source.getBiddingType());
                AMPSBaseAdapter adapter = bids ? createAdapter(source) : null;
                if (adapter != null && hasBidStep(adapter)) {
                    mBidders.put(adapter, source);
                } else {
                    mSources.add(source);
                }
            }
        }
        mHandler.postDelayed(mTimeout, Math.max(mAMPSRequestParameters.getTimeOut(), 1));
        if (mBidders.isEmpty()) {
            loadNext();
        }
        for (Map.Entry<AMPSBaseAdapter, AdSourceModel> bidder : new ArrayList<>(mBidders.entrySet())) {
            bidder.getKey().startBid(mContext, adapterModel(bidder.getValue()), this);
        }
    }

    @Override
    public void onBiddingSuccess(AMPSBaseAdapter adapter, int ecpm) {
        onBid(adapter, ecpm);
    }

    @Override
    public void onBiddingFail(AMPSBaseAdapter adapter, AMPSError error) {
        mLastError = error;
        onBid(adapter, null);
    }

    /** Keeps a bid; once every bidder has answered, the best price wins and loads, and the others hear that they lost. */
    private void onBid(AMPSBaseAdapter adapter, Integer ecpm) {
        if (mLoadFinished || !mBidders.containsKey(adapter) || mBids.containsKey(adapter)) {
            return;
        }
        mBids.put(adapter, ecpm);
        if (mBids.size() < mBidders.size()) {
            return;
        }
        AMPSBaseAdapter winner = null;
        for (AMPSBaseAdapter bidder : mBidders.keySet()) {
            if (mBids.get(bidder) != null && (winner == null || mBids.get(bidder) > mBids.get(winner))) {
                winner = bidder;
            }
        }
        mBidResult = winner == null ? null : new AMPSBidResult(mBids.get(winner), mBidders.get(winner).getSeatId());
        for (AMPSBaseAdapter bidder : mBidders.keySet()) {
            if (bidder != winner) {
                bidder.sendLossNotice(mBidResult);
                bidder.destroy();
            }
        }
        if (winner == null) {
            loadNext();
            return;
        }
        mLoadingAdapter = winner;
        mLoadingSource = mBidders.get(winner);
        winner.load(mContext, adapterModel(mLoadingSource), this);
    }

    private void loadNext() {
        while (!mLoadFinished && mNextSource < mSources.size()) {
            AdSourceModel source = mSources.get(mNextSource++);
            AMPSBaseAdapter adapter = createAdapter(source);
            if (adapter == null) {
                continue;
            }
            mLoadingAdapter = adapter;
            mLoadingSource = source;
            adapter.load(mContext, adapterModel(source), this);
            return;
        }
        finishLoad(null, mLastError != null ? mLastError : AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_NO_AD.toError());
    }

    /** Whether the adapter bids before its load; one without a bid step gives its price with its load, in the waterfall. */
    private static boolean hasBidStep(AMPSBaseAdapter adapter) {
        try {
            return adapter.getClass().getMethod("startBid", Context.class, AMPSAdapterModel.class, AMPSAdBiddingListener.class).getDeclaringClass() != AMPSBaseAdapter.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private AMPSAdapterModel adapterModel(AdSourceModel source) {
        return new AMPSAdapterModel(source, mSpaceId, mAMPSRequestParameters.getAdCount());
    }

    /** A new adapter of the source's network and ad type, or null when the SDK has none. */
    public static AMPSBaseAdapter createAdapter(AdSourceModel source) {
        String prefix = SEAT_ADAPTERS.get(source.getSeatId());
        String suffix = TYPE_ADAPTERS.get(source.getAdType());
        if (prefix == null || suffix == null) {
            return null;
        }
        try {
            return (AMPSBaseAdapter) Class.forName(prefix + suffix).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            AMPSLogUtil.e("amps_log_tag", "no adapter for seat " + source.getSeatId() + " type " + source.getAdType());
            return null;
        }
    }

    /** Ends the load once: with the winning adapter, or with the error when it is null. */
    private void finishLoad(AMPSBaseAdapter winner, AMPSError error) {
        if (mLoadFinished) {
            return;
        }
        mLoadFinished = true;
        mHandler.removeCallbacks(mTimeout);
        if (winner != null) {
            mWinAdapter = winner;
            mWinSource = mLoadingSource;
            if (winner instanceof AMPSUnifiedNativeAdapter) {
                item = ((AMPSUnifiedNativeAdapter) winner).getUnifiedNativeItem();
            }
            if (mLoadEventListener instanceof AMPSRewardVideoLoadEventListener) {
                ((AMPSRewardVideoLoadEventListener) mLoadEventListener).onAmpsAdLoad();
            } else if (mLoadEventListener instanceof AMPSAdEventListener) {
                ((AMPSAdEventListener) mLoadEventListener).onAmpsAdLoaded();
            }
        } else {
            releasePendingBidders();
            if (mLoadingAdapter != null) {
                mLoadingAdapter.destroy();
                mLoadingAdapter = null;
            }
            if (mLoadEventListener != null) {
                mLoadEventListener.onAmpsAdFailed(error);
            }
        }
    }

    /** Tells the bidders of an auction that did not finish that they lost, and destroys them. */
    private void releasePendingBidders() {
        if (mBids.size() < mBidders.size()) {
            for (AMPSBaseAdapter bidder : mBidders.keySet()) {
                bidder.sendLossNotice(null);
                bidder.destroy();
            }
            mBidders.clear();
            mBids.clear();
        }
    }

    /** Shows the winner full screen over the activity. */
    public void show(Activity activity) {
        AMPSBaseAdapter adapter = mWinAdapter;
        if (adapter == null || !adapter.isValid()) {
            onAdShowFailed(adapter, AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_SHOW_ERROR.toError());
        } else if (mSpaceModel != null && !mWinSource.getAdType().equals(mSpaceModel.getAdType())) {
            showMixAd(adapter, activity);
        } else if (adapter instanceof AMPSRewardVideoAdapter) {
            ((AMPSRewardVideoAdapter) adapter).showAd(activity);
        }
    }

    /** Shows the winner in the host's container: a banner as it is, a draw ad as a splash with a skip countdown. */
    public void show(ViewGroup container) {
        AMPSBaseAdapter adapter = mWinAdapter;
        if (adapter instanceof AMPSBannerAdapter && adapter.isValid()) {
            ((AMPSBannerAdapter) adapter).showAd(container);
            auditClicks(adapter, container);
        } else if (adapter instanceof AMPSDrawAdAdapter && adapter.isValid()) {
            new SplashDrawUtil().renderDrawAd(mWinSource, mContext, ((AMPSDrawAdAdapter) adapter).getDrawListInfo().get(0), container, 0, 0, new SplashDrawUtil.AdCallBack() {
                @Override
                public void adClose() {
                    onAdDismiss(adapter);
                }

                @Override
                public void adShowFailed() {
                    onAdShowFailed(adapter, AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_SHOW_ERROR.toError());
                }
            });
            auditClicks(adapter, container);
            onAdShow(adapter);
        } else {
            onAdShowFailed(adapter, AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_SHOW_ERROR.toError());
        }
    }

    /** Counts a click that the hooks attribute to the shown ad view, where the ad source reported none. */
    private void auditClicks(AMPSBaseAdapter adapter, View adView) {
        AdHookStartActivityManager.registerAdView(mSessionId, adView, (sessionId, source) -> mHandler.post(() -> {
            if (!mClickReported && adapter == mWinAdapter) {
                onAdClicked(adapter);
            }
        }));
    }

    /** Which ad a complaint about the shown ad concerns. */
    public AMPSComplaintReportContext getComplaintContext() {
        return new AMPSComplaintReportContext(mSpaceId, mSessionId, mWinSource == null ? null : mWinSource.getSeatId(),
                mWinSource == null ? null : mWinSource.getSpaceId());
    }

    /** Shows an ad of another type than the space's in a mix container; a format that has one overrides this. */
    public void showMixAd(AMPSBaseAdapter adapter, Activity activity) {
        onAdShowFailed(adapter, AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_SHOW_ERROR.toError());
    }

    @Override
    public void onAdLoad(AMPSBaseAdapter adapter) {
        if (adapter == mLoadingAdapter) {
            if (mBidResult != null) {
                adapter.sendWinNotice(mBidResult);
            }
            finishLoad(adapter, null);
        }
    }

    @Override
    public void onAdFailed(AMPSBaseAdapter adapter, AMPSError error) {
        if (adapter != mLoadingAdapter || mLoadFinished) {
            return;
        }
        AMPSLogUtil.d("amps_log_tag", "ad source failed: " + error);
        mLastError = error;
        adapter.destroy();
        mLoadingAdapter = null;
        mBidResult = null;
        loadNext();
    }

    @Override
    public void onAdShow(AMPSBaseAdapter adapter) {
        mShowTime = System.currentTimeMillis();
        if (mLoadEventListener != null) {
            mLoadEventListener.onAmpsAdShow();
        }
    }

    @Override
    public void onAdClicked(AMPSBaseAdapter adapter) {
        mClickReported = true;
        if (mLoadEventListener instanceof AMPSRewardVideoLoadEventListener) {
            ((AMPSRewardVideoLoadEventListener) mLoadEventListener).onAmpsAdVideoClick();
        } else if (mLoadEventListener instanceof AMPSAdEventListener) {
            ((AMPSAdEventListener) mLoadEventListener).onAmpsAdClicked();
        }
    }

    @Override
    public void onAdDismiss(AMPSBaseAdapter adapter) {
        AdClickAuditor.unregister(mSessionId);
        reportBrowse(adapter);
        if (mLoadEventListener != null) {
            mLoadEventListener.onAmpsAdDismiss();
        }
    }

    /** Reports the shown ad's close, with how long it was seen and what could be read from the network's ad object. */
    private void reportBrowse(AMPSBaseAdapter adapter) {
        AdSourceModel source = mWinSource;
        if (adapter == null || source == null || mSpaceModel == null) {
            return;
        }
        EventModel event = new EventModel();
        event.setMediationSpaceId(mSpaceId);
        event.setSessionId(mSessionId);
        event.setMdCustomData(mSpaceModel.getCustomData());
        event.setAdSourceAppId(source.getAppId());
        event.setAdSourceSpaceId(source.getSpaceId());
        event.setAdSourceId(source.getSeatId());
        event.setEcpm(String.valueOf(source.getReportEcpm()));
        event.setBiddingType(source.getBiddingType());
        event.setRoundTripTime(String.valueOf(System.currentTimeMillis() - mShowTime));
        AdModel ad = new AdModel(mSpaceModel.getAdType(), String.valueOf(mAMPSRequestParameters.getAdCount()),
                String.valueOf(mAMPSRequestParameters.getTimeOut()));
        AdDataHookManager.hookAdData(adapter, adInfoList -> {
            event.setAdInfoList(adInfoList);
            AMPSReportMediation.getInstance().reportEvent(new AMPSReportRequestModel(event, ad),
                    AMPSEventReportCode.EVENT_ADSOURCE_SELF_CALL_BACK_AD_CODE.getCodeStr());
        });
    }

    @Override
    public void onAdShowFailed(AMPSBaseAdapter adapter, AMPSError error) {
        if (mLoadEventListener != null) {
            mLoadEventListener.onAmpsAdFailed(error);
        }
    }

    public AdSourceModel getWinAdSourceModel() {
        return mWinSource;
    }

    public AMPSBaseAdapter getWinAdSourceAdapter() {
        return mWinAdapter;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void refreshListener(AMPSLoadEventListener listener) {
        mLoadEventListener = listener;
    }

    public void destroy() {
        AdClickAuditor.unregister(mSessionId);
        mLoadFinished = true;
        mHandler.removeCallbacks(mTimeout);
        releasePendingBidders();
        if (mLoadingAdapter != null) {
            mLoadingAdapter.destroy();
        }
        mLoadingAdapter = null;
        mWinAdapter = null;
    }
}
