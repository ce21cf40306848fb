/*
 * Mediates rewarded video ads and passes each adapter callback on to the app's load-event
 * listener. It also opens a mix container activity when an adapter is shown through showMixAd, and
 * it can check a reward with a server before reporting it. The reward path runs from
 * onRewardArrived to rewardCallBackForService, which reads the URL and retry settings from the
 * global config. That method then calls buildRequestParam and requestService, and the result comes
 * back through IRewardServiceCallBack to the listener. attemptCount is shared by all attempts of
 * one check, and mMixContainerOpened, set by showMixAd, decides how destroy and onAdShowFailed
 * close the container.
 */
package xyz.calretra.amps.mediation.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import xyz.calretra.amps.AMPSSDK;
import xyz.calretra.amps.ad.reward.AMPSRewardVideoLoadEventListener;
import xyz.calretra.amps.ad.reward.adapter.AMPSRewardVideoAdAdapterListener;
import xyz.calretra.amps.ad.unified.adapter.AMPSUnifiedNativeAdapter;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.common.AMPSErrorCode;
import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.manager.AMPSSDKManager;
import xyz.calretra.amps.manager.CalreTraMediationBaseOpenApiManager;
import xyz.calretra.amps.mediation.mixad.AMPSMixRewardActivity;
import xyz.calretra.amps.mediation.mixad.MixAdManager;
import xyz.calretra.amps.model.AMPSGlobalModel;
import xyz.calretra.amps.model.config.response.AMPSConfigResponseModel;
import xyz.calretra.amps.model.config.response.AdSourceModel;
import xyz.calretra.amps.model.config.response.IlrdModel;
import xyz.calretra.amps.model.config.response.RewardCallbackModel;
import xyz.calretra.amps.model.config.response.RewardServiceRequestModel;
import xyz.calretra.amps.tool.AMPSLogUtil;
import xyz.calretra.amps.tool.AMPSSecurityUtil;
import xyz.calretra.amps.tool.estimatepeak.EstimatePeakAdShowManager;
import xyz.calretra.amps.tool.request.AMPSHttpRequestProxy;
import xyz.calretra.amps.tool.request.inter.IHttpRequest;
import xyz.calretra.amps.tool.request.inter.IHttpResponseCallback;
import xyz.calretra.amps.tool.util.AMPSStringUtil;
import com.google.gson.Gson;

public class CalreTraMediationRewardVideoOpenApiManager extends CalreTraMediationBaseOpenApiManager implements AMPSRewardVideoAdAdapterListener {
    /**
     * Kept here as well as in the base class so the reward and video callbacks below can reach it;
     * refreshLoadEventListener updates both.
     */
    private AMPSRewardVideoLoadEventListener ampsRewardVideoLoadEventListener;
    /**
     * Set to true only after showMixAd has started the mix activity without throwing; it is never
     * reset in this class.
     */
    private boolean mMixContainerOpened;

    public CalreTraMediationRewardVideoOpenApiManager(Context context, AMPSRequestParameters AMPSRequestParameters, AMPSRewardVideoLoadEventListener ampsRewardVideoLoadEventListener) {
        super(context, AMPSRequestParameters, ampsRewardVideoLoadEventListener);
        this.ampsRewardVideoLoadEventListener = ampsRewardVideoLoadEventListener;
    }

    /**
     * Returns an empty string when there is no winning ad source model; otherwise it serializes an
     * IlrdModel to JSON and embeds that string in a signed RewardServiceRequestModel, whose JSON
     * is the request body.
     */
    private String buildRequestParam(){
        /** ilrd */
        IlrdModel ilrdModel = new IlrdModel();
        Gson gson = new Gson();
        AdSourceModel winAdSourceModel = getWinAdSourceModel();
        String ilrd = "";
        if(winAdSourceModel != null) {
            ilrdModel.setSeatId(winAdSourceModel.getSeatId());
            ilrdModel.setSeatSpaceId(winAdSourceModel.getSpaceId());
            ilrdModel.setEcpm(winAdSourceModel.getReportEcpm());
            StringBuilder signData = new StringBuilder("" + winAdSourceModel.getReportEcpm());
            // The match ignores case, so "wf" also gives 2; any other bidding type, null included,
            // gives 1.
            ilrdModel.setIsAuction("WF".equalsIgnoreCase(winAdSourceModel.getBiddingType()) ? 2 : 1);
            ilrdModel.setSpaceId(mSpaceId);
            ilrdModel.setAdType(winAdSourceModel.getAdType());
            ilrdModel.setNetworkType("Network");
            ilrdModel.setCustomData(mSpaceModel.getCustomData());
            ilrd = gson.toJson(ilrdModel);

            /** ilrd service request參數 */
            RewardServiceRequestModel rewardServiceRequestModel = new RewardServiceRequestModel();
            rewardServiceRequestModel.setIlrd(ilrd);
            rewardServiceRequestModel.setUserId(mAMPSRequestParameters.getUserId());
            Map<String, String> extraDataMap = mAMPSRequestParameters.getExtraDataMap();
            if(extraDataMap != null) {
                // Only the "adn_amps" entry is forwarded; a null map leaves extra data unset.
                rewardServiceRequestModel.setExtraData(extraDataMap.get("adn_amps"));
            }
            rewardServiceRequestModel.setMediaSpaceId(mSpaceId);
            rewardServiceRequestModel.setSeatId(winAdSourceModel.getSeatId());
            rewardServiceRequestModel.setSeatSpaceId(winAdSourceModel.getSpaceId());
            rewardServiceRequestModel.setPackageName(mContext.getPackageName());
            rewardServiceRequestModel.setPlatform("2");
            rewardServiceRequestModel.setTimestamp(System.currentTimeMillis());
            rewardServiceRequestModel.setRequestId(AMPSStringUtil.createRequestId());
            rewardServiceRequestModel.setSessionId(getSessionId());
            signData.append(rewardServiceRequestModel.getTimestamp()).append(rewardServiceRequestModel.getSessionId()).append(rewardServiceRequestModel.getRequestId());
            rewardServiceRequestModel.setSign(AMPSSecurityUtil.generateNativeSign(signData.toString()));
            rewardServiceRequestModel.setSdkVersion(AMPSSDK.getSdkVersion());

            return gson.toJson(rewardServiceRequestModel);
        }else{
            // With no winner, requestService still posts, with this empty string as its body.
            return "";
        }
    }

    /**
     * Reports PLATFORM_ERROR_SHOW_ERROR through onAmpsAdFailed; showMixAd calls it when the mix
     * display cannot go ahead.
     */
    private void callbackMixAdShowFailed(){
        if (ampsRewardVideoLoadEventListener != null) {
            AMPSErrorCode.ASMPLogicErrorEnum errorCode = AMPSErrorCode.ASMPLogicErrorEnum.PLATFORM_ERROR_SHOW_ERROR;
            ampsRewardVideoLoadEventListener.onAmpsAdFailed(new AMPSError(errorCode.getErrorCode(), errorCode.getErrorMsg()));
        }
    }

    /**
     * This is a field and not a local so that the delayed re-entries from retryService see the
     * running count; rewardCallBackForService sets it to 0 before each new check.
     */
    int attemptCount = 0;
    /**
     * Sends the reward verification POST and retries until attemptCount reaches maxRetryCount, so
     * maxRetryCount counts every attempt including the first. With maxRetryCount 3, attempts 1, 2
     * and 3 run, and failed() fires after the third fails. With 0 or 1, a single attempt is made.
     */
    final void requestService(String url, String jsonParam, IHttpRequest iHttpPostRequest, IRewardServiceCallBack iRewardServiceCallBack, int maxRetryCount, int retryIntervalMs) {
        attemptCount++;
        iHttpPostRequest.requestWithPostMethod(url, jsonParam, new IHttpResponseCallback<String>() {
            @Override
            public void successCallback(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // optInt gives 0 when "code" is missing, so such a response is retried like
                    // any other code that is not 200.
                    int code = jsonObject.optInt("code");
                    /** code = 200 则处理 = 其他，则重试 */
                    if(code == 200) {
                        boolean isVerify = false;
                        String reason = "";
                        String data = jsonObject.optString("data");
                        // optString never returns null, so a response without "data" still reaches
                        // the decrypt step; if decryption returns null, the result is isVerify
                        // false with an empty reason.
                        if(data != null){
                            /** 解密处理 */
                            String decryptData = AMPSSecurityUtil.processUnCompressAndDecrypt(data);
                            if(decryptData != null){
                                JSONObject decryptJsonObject = new JSONObject(decryptData);
                                // A decrypted payload without the "isVerify" key reports false.
                                isVerify = decryptJsonObject.optBoolean("isVerify");
                                reason = decryptJsonObject.optString("reason");
                            }
                        }
                        if(iRewardServiceCallBack != null){
                            // A 200 response ends the attempts even when isVerify is false; only
                            // transport errors, other codes and parse errors are retried.
                            iRewardServiceCallBack.success(isVerify, reason);
                        }
                    }else{
                        retryService(url, jsonParam, iHttpPostRequest, iRewardServiceCallBack, maxRetryCount, retryIntervalMs);
                    }
                } catch (JSONException e) {
                    // A parse error in either the outer response or the decrypted payload is
                    // handled like a bad code and goes to retry.
                    retryService(url, jsonParam, iHttpPostRequest, iRewardServiceCallBack, maxRetryCount, retryIntervalMs);
                }
            }

            @Override
            public void failCallback(String error, int code) {
                AMPSLogUtil.e("amps_log_tag", "requestService failCallback msg:" + error + ", code:" + code);
                retryService(url, jsonParam, iHttpPostRequest, iRewardServiceCallBack, maxRetryCount, retryIntervalMs);
            }

            // Every failure path ends here, and exactly one of a delayed new attempt or failed()
            // follows, so the callback receives one final result.
            private void retryService(String url, String jsonParam, IHttpRequest iHttpPostRequest, IRewardServiceCallBack iRewardServiceCallBack, int maxRetryCount, int retryIntervalMs){
                if(attemptCount < maxRetryCount){
                    // The retry runs on the main looper after retryIntervalMs. The re-entered
                    // requestService increments attemptCount again.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> requestService(url, jsonParam, iHttpPostRequest, iRewardServiceCallBack, maxRetryCount, retryIntervalMs), retryIntervalMs);
                }else{
                    if(iRewardServiceCallBack != null){
                        iRewardServiceCallBack.failed();
                    }
                }
            }
        });
    }

    /**
     * If the global model, the config response or its reward callback settings are null, failed()
     * is called at once and no request is made.
     */
    private void rewardCallBackForService(IRewardServiceCallBack iRewardServiceCallBack) {
        /** 请求三方服务 */
        AMPSHttpRequestProxy ampsHttpRequestProxy = new AMPSHttpRequestProxy();
        // An exception thrown here or anywhere before the first post returns to onRewardArrived,
        // whose catch reports the adapter's own validity.
        AMPSGlobalModel localPlatformAmpsModel = AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel();
        if(localPlatformAmpsModel != null) {
            AMPSConfigResponseModel ampsConfigResponseModel = localPlatformAmpsModel.getConfigureResponseModel();
            if(ampsConfigResponseModel != null) {
                RewardCallbackModel rewardCallbackModel = ampsConfigResponseModel.getRewardCallback();
                if (rewardCallbackModel != null) {
                    String reqUrl = rewardCallbackModel.getUrl();
                    int maxRetryCount = rewardCallbackModel.getMaxRetryCount();
                    int retryIntervalMs = rewardCallbackModel.getRetryIntervalMs();
                    String jsonParam = buildRequestParam();
                    // Without this reset, a count left over from an earlier reward would carry
                    // over and could use up the retries before the first post.
                    attemptCount = 0;
                    requestService(reqUrl, jsonParam, ampsHttpRequestProxy, iRewardServiceCallBack, maxRetryCount, retryIntervalMs);
                    return;
                }
            }
        }
        if(iRewardServiceCallBack != null){
            iRewardServiceCallBack.failed();
        }
    }

    @Override
    public void onRewardVideoCached(AMPSBaseAdapter adapter) {

    }

    /**
     * When the mix container was opened and this manager's winning adapter is still its registered
     * owner, destroy closes the container, runs the base destroy, then removes the adapter on a
     * later main-looper turn; in every other case only the base destroy runs.
     */
    @Override
    public void destroy() {
        if (mMixContainerOpened){
            // The adapter is read before super.destroy so that the posted removal uses the same
            // adapter that passed the ownership check.
            final AMPSBaseAdapter sessionAdapter = getWinAdSourceAdapter();
            if (MixAdManager.getInstance().isMixAdapterOwner(mSpaceId, sessionAdapter)){
                try {
                    // A failure while closing is only logged, so super.destroy still runs.
                    MixAdManager.getInstance().closeMixContainer(mSpaceId);
                }catch (Exception e){
                    e.printStackTrace();
                }
                super.destroy();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MixAdManager.getInstance().removeMixAdapter(mSpaceId, sessionAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                super.destroy();
            }
        }else {
            super.destroy();
        }
    }

    @Override
    public void onAdDismiss(AMPSBaseAdapter adapter) {
        // A null adapter falls back to the winning adapter, so the base class always receives one
        // to report on.
        super.onAdDismiss(adapter == null ? getWinAdSourceAdapter() : adapter);
        try {
            EstimatePeakAdShowManager.getInstance().removeNativeView(true);
            // The container is closed only when the winning source's ad type differs from the
            // space's ad type and this adapter owns the container; any exception here is logged
            // and does not undo the dismiss callback above.
            if (getWinAdSourceModel() != null && mSpaceModel != null && !getWinAdSourceModel().getAdType().equals(mSpaceModel.getAdType())){
                if (MixAdManager.getInstance().isMixAdapterOwner(mSpaceId, getWinAdSourceAdapter())){
                    MixAdManager.getInstance().closeMixContainer(mSpaceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdShow(AMPSBaseAdapter adapter) {
        super.onAdShow(adapter);
        try {
            EstimatePeakAdShowManager.getInstance().onRewardNativeAdShow(mSpaceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdShowFailed(AMPSBaseAdapter adapter, AMPSError error) {
        super.onAdShowFailed(adapter, error);
        try {
            // Unlike onAdDismiss, this also requires that showMixAd opened the container.
            if (mMixContainerOpened && getWinAdSourceModel() != null && mSpaceModel != null && !getWinAdSourceModel().getAdType().equals(mSpaceModel.getAdType())){
                if (MixAdManager.getInstance().isMixAdapterOwner(mSpaceId, getWinAdSourceAdapter())){
                    MixAdManager.getInstance().closeMixContainer(mSpaceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewards are passed straight through when isRewardCallback is null or 0 or the reward is
     * invalid; otherwise the server result decides, and failure reports false.
     */
    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Map<String, Object> extraInfo) {
        if (ampsRewardVideoLoadEventListener != null) {
            if (mSpaceModel == null){
                // This return leaves the whole method, so with no space model the peak manager
                // below is not told either; with only a null listener, the peak manager is still
                // told.
                return;
            }
            Integer isRewardCallback = mSpaceModel.getIsRewardCallback();
            AMPSLogUtil.d("amps_log_tag", "onRewardArrived isRewardCallback:" + isRewardCallback + " isRewardValid:" + isRewardValid);
            if (isRewardCallback == null || isRewardCallback == 0 || !isRewardValid) {
                ampsRewardVideoLoadEventListener.onAmpsAdRewardArrived(isRewardValid, rewardType, extraInfo);
            } else {
                try {
                    rewardCallBackForService(new IRewardServiceCallBack() {
                        @Override
                        public void success(boolean isVerify, String reason) {
                            AMPSLogUtil.d("amps_log_tag", "reason:" + reason + " isVerify:" + isVerify);
                            // This may run later, from the HTTP callback or from a delayed
                            // main-looper retry, after onRewardArrived has returned.
                            ampsRewardVideoLoadEventListener.onAmpsAdRewardArrived(isVerify, rewardType, extraInfo);
                        }

                        @Override
                        public void failed() {
                            ampsRewardVideoLoadEventListener.onAmpsAdRewardArrived(false, rewardType, extraInfo);
                        }
                    });
                } catch (Exception e) {
                    // Reached only when isRewardValid is true, so a setup failure reports the
                    // reward as valid without a server check.
                    ampsRewardVideoLoadEventListener.onAmpsAdRewardArrived(isRewardValid, rewardType, extraInfo);
                    e.printStackTrace();
                }
            }
        }
        try {
            // Runs for every reward arrival, whether or not a server check is still pending.
            EstimatePeakAdShowManager.getInstance().onRewardAdShow(mSpaceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoComplete() {
        if (ampsRewardVideoLoadEventListener != null) {
            ampsRewardVideoLoadEventListener.onAmpsAdVideoComplete();
        }
    }

    @Override
    public void onVideoError() {
        if (ampsRewardVideoLoadEventListener != null) {
            ampsRewardVideoLoadEventListener.onAmpsAdVideoError();
        }
    }

    /**
     * Both this field and the base class listener are replaced, so later reward, video and base
     * callbacks all go to the new listener.
     */
    public void refreshLoadEventListener(AMPSRewardVideoLoadEventListener ampsRewardVideoLoadEventListener) {
        this.ampsRewardVideoLoadEventListener = ampsRewardVideoLoadEventListener;
        refreshListener(ampsRewardVideoLoadEventListener);
    }

    /**
     * A unified native adapter needs item to be non-null, or show failure is reported at once.
     * Before the activity starts, the adapter, the item when present and, for native adapters, a
     * reward hook are registered with MixAdManager under mSpaceId. Any exception also reports show
     * failure and leaves mMixContainerOpened false.
     */
    @Override
    public void showMixAd(AMPSBaseAdapter adapter, Activity activity) {
        try {
            if(adapter instanceof AMPSUnifiedNativeAdapter && item == null){
                callbackMixAdShowFailed();
                return;
            }
            MixAdManager.getInstance().addMixAdapter(mSpaceId, adapter);
            if (item != null){
                MixAdManager.getInstance().addMixItem(mSpaceId, item);
            }
            if(adapter instanceof AMPSUnifiedNativeAdapter){
                // The hook reports a valid reward of type 1 with null extras through
                // onRewardArrived, so it goes through the same optional server check as adapter
                // rewards.
                MixAdManager.getInstance().addMixRewardCallback(mSpaceId, () -> onRewardArrived(true, 1, null));
            }
            AMPSMixRewardActivity.startActivity(activity, mSpaceId);
            // The flag is set only after startActivity returns, so a failed start keeps destroy on
            // the plain base path.
            mMixContainerOpened = true;
        } catch (Exception e) {
            e.printStackTrace();
            callbackMixAdShowFailed();
        }
    }
}
