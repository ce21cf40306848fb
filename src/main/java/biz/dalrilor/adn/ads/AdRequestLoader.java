/*
 * Loads ads for one placement and reports either an ad list or an error code through a message
 * handler. loadAd stores the init and placement config, then runs a LoadTask on the global thread
 * pool. If the placement has a server-to-server (S2S) handler, that response is parsed directly.
 * Otherwise the task schedules a timeout, may schedule a delayed fetch from a response cache, and
 * sends the network request. The timeout, the network response and the cached fetch all write into
 * the task's shared fields under one lock and then call finish(). Only the first finish() call
 * reports a result.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Message;
import android.text.TextUtils;

import biz.dalrilor.adn.ad.publish.ASNPInitConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import xyz.calretra.common.v2.conn.IHttpRequestError;
import xyz.calretra.common.v2.log.SDKLog;
import xyz.calretra.common.v2.thread.pool.IBaseThreadPool;
import xyz.calretra.common.v2.thread.pool.ScopeThreadPoolManager;
import xyz.calretra.common.v2.tool.collection.CollectionFetch;
import xyz.calretra.common.v2.tool.collection.ICollectionFetchCompare;
import xyz.calretra.common.v2.tool.io.IOUtils;
import xyz.calretra.common.v2.tool.json.JsonUtil;
import xyz.calretra.common.v2.tool.str.StringUtil;

/**
 * AdRequestLoader
 * 请求广告，并处理广告返回结果回调。
 */
public final class AdRequestLoader extends BaseAdLoader implements AdLoader {

    /**
     * Name of an asset file that holds a canned ad response; tryTestAd reads it only when the init
     * config marks test ads and the name is not empty.
     */
    public static String testAssetName = "";
    /**
     * Global pool taken from the host context; loadAd skips the task when it is null.
     */
    public final IBaseThreadPool threadPool;
    public final ResultHandler resultHandler;
    public final AdType adType;
    /**
     * Set by loadAd before LoadTask is built, because the LoadTask constructor and all its methods
     * read this field and initConfig from the outer loader.
     */
    public AdConfigBase adConfig;
    public ASNPInitConfig initConfig;
    /** 当前的请求任务 */
    public Runnable pendingTask;

    /**
     * The result handler is created with the context so that notifySuccess and notifyFailure can
     * post messages to it from pool threads.
     */
    public AdRequestLoader(Context pContext, String pSpaceId, AdType pAdType) {
        super(pContext, pSpaceId);
        resultHandler = new ResultHandler(pContext);
        adType = pAdType;
        threadPool = ScopeThreadPoolManager.getInstance().getGlobalInstance(hostContext);
    }

    @Override
    public void setAdListener(AdLoadListener listener) {
        resultHandler.setListener(listener);
    }

    /**
     * Copies the request config from this placement's event recorder onto the tracker, then starts
     * a LoadTask asynchronously. The caller's tracker is copied again inside LoadTask, so later
     * changes by the caller do not reach this request.
     */
    @Override
    public void loadAd(ASNPInitConfig pInitConfig, AdConfigResponse pAdConfigResponse, AdConfigBase pConfig, AdEventData pTrack) {
            initConfig = pInitConfig;
            adConfig = pConfig;
            EventRecorder eventRecorder = EventManager.getInstance().getSingleInstance(hostContext, spaceId);
            pTrack.setRequestConfig(eventRecorder.getRequestConfig(pConfig.getSpaceID()));
            LoadTask loadTask = new LoadTask(pAdConfigResponse, pTrack);
            pendingTask = loadTask;
            if (threadPool != null) {
                threadPool.executeRequestAsyncTask(loadTask);
            }
    }

    /**
     * Builds one AdItem per bid. Each item gets its own deep copy of the tracker bound to its bid,
     * so event data recorded for one ad never leaks into another. An empty bid list gives an empty
     * result.
     */
    public final List<AdItem> buildAds(List<BidResponse> dspAdSources, AdConfigBase pConfig, AdEventData pTrack) {
        List<AdItem> result = new ArrayList<>();
        for (BidResponse bidResponse : dspAdSources) {
            AdEventData eventData = pTrack.deepCopy();
            eventData.bindBidResponse(hostContext, bidResponse);
            AdItem adItem = AdItem.Factory.create(hostContext, bidResponse, pConfig, eventData);
            result.add(adItem);
        }
        return result;
    }

    /**
     * Turns posted messages back into listener calls: what 0 carries an AdErrorCode, and what 1
     * carries the ad list.
     */
    public static class ResultHandler extends BaseResultHandler {
        public AdLoadListener listener;

        public ResultHandler(Context context) {
            super(context);
        }

        public final void setListener(AdLoadListener adLoadListener) {
            listener = adLoadListener;
        }

        /**
         * Messages are dropped when no listener is set or when obj has an unexpected type, so a
         * listener set after a result is posted never receives it.
         */
        @Override
        public void onMessage(Message msg) {
            if (msg != null && listener != null) {
                switch (msg.what) {
                    case 0: {
                        if (msg.obj instanceof AdErrorCode) {
                            listener.onAdFailed((AdErrorCode) msg.obj);
                        }
                        break;
                    }
                    case 1: {
                        if (msg.obj instanceof List) {
                            listener.onAdLoaded((List<AdItem>) msg.obj);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * One load attempt. Its volatile fields are written by the timeout, network and cache threads,
     * and finish() reads them under lock to choose a single outcome.
     */
    public class LoadTask implements Runnable {
        public final AdConfigResponse requestParams;
        /** 保存转换后的广告对象，由异步回调完成 */
        public volatile List<AdItem> resultAds;
        /**
         * Ads built from cached responses; finish() uses them only when resultAds is still null.
         */
        public volatile List<AdItem> fallbackAds;
        /** 保存请求失败的错误码 */
        public volatile AdErrorCode errorCode;
        /**
         * Scheduled in run(); finish() cancels it so a late timeout cannot overwrite a completed
         * result.
         */
        public volatile ScheduledFuture<?> timeoutFuture;
        public volatile ScheduledFuture<?> fetchFuture;
        /**
         * Becomes true on the first finish() call; after that, a network response is only cached
         * and is not delivered.
         */
        public volatile boolean finished = false;
        /** 使当前请求所有异步任务结果更新同步 */
        public final Object lock = new Object();
        public final AdEventData tracker;
        /**
         * Sets ERROR_REQUEST_TIME_OUT and calls finish(), so a timeout reports an error only when
         * neither live nor cached ads have arrived.
         */
        public final TimeoutTask timeoutTask = new TimeoutTask();
        public final AdEventReporter eventReporter;
        /**
         * Shared per-placement cache; FallbackFetchTask takes items from it, and onResponse saves
         * late responses into it.
         */
        public ResponseCache responseCache;
        /**
         * Null unless the load-delay config is enabled; both fallback() and finish() depend on
         * this.
         */
        public FallbackFetchTask fetchTask;

        /**
         * Copies the tracker and attaches initConfig, so the outer initConfig and adConfig fields
         * must already be set when this is built.
         */
        public LoadTask(AdConfigResponse pAdConfigResponse,AdEventData pTrack) {
            tracker = pTrack.deepCopy();
            requestParams = pAdConfigResponse;
            tracker.setInitConfig(initConfig);
            eventReporter = SingletonAdManager.getInstance().getSingleInstance(hostContext, adConfig.getApiKey());
            responseCache = ResponseCacheManager.getInstance().getSingleInstance(hostContext, spaceId);
        }

        /**
         * Records the load event before anything else, including the S2S path, which returns
         * without scheduling a timeout or touching the cache.
         */
        @Override
        public void run() {
            EventRecorder eventRecorder = EventManager.getInstance().getSingleInstance(hostContext, spaceId);
            eventRecorder.recordEvent(adConfig.getSpaceID(),EventCode.EVENT_REPORT_LOAD_CODE);
            //存在S2S广告时直接解析其结果
            if (hasS2SAd()) {
                handleS2SResponse();
                return;
            }
            try {
                IBaseThreadPool scopeThreadPool = ScopeThreadPoolManager.getInstance().getSingleInstance(hostContext, spaceId);
                // The timeout is scheduled before the request so that it bounds the whole attempt.
                // The cached fetch is scheduled only when the placement's delay config has
                // enableFlag 1.
                timeoutFuture = scopeThreadPool.scheduleDelayTask(timeoutTask, getTimeoutMillis(), TimeUnit.MILLISECONDS);
                LoadDelayConfig loadDelayConfig = findLoadSource(requestParams);
                if (isDelayValid(loadDelayConfig)) {
                    fetchTask = new FallbackFetchTask();
                    fetchFuture = scopeThreadPool.scheduleDelayTask(fetchTask, getFetchDelay(loadDelayConfig), TimeUnit.MILLISECONDS);
                }
                scopeThreadPool.executeRequestAsyncTask(new ResponseTask());
            } catch (Exception ex) {
                SDKLog.stack(ex);
                errorCode = AdErrorCode.ERROR_UNEXPECTED;
                finish();
            }
        }

        /**
         * True when the placement config supplies an S2S handler; run() then skips the network
         * request.
         */
        public final boolean hasS2SAd() {
            return adConfig != null && adConfig.getS2SAdImpl() != null;
        }

        /**
         * Loads through the S2S handler on the calling thread and notifies the listener directly,
         * without finish(). A parse error, a type mismatch and an empty ad list each map to their
         * own error code.
         */
        public final void handleS2SResponse() {
            S2SAdHandler s2SAdImpl = adConfig.getS2SAdImpl();
            if (s2SAdImpl != null) {
                s2SAdImpl.load(hostContext, spaceId);
                AdResponse dataResponse = s2SAdImpl.getResponse();
                if (dataResponse != null) {
                    //判断是否解析异常
                    if (dataResponse.hasParseException()) {
                        notifyFailure(AdErrorCode.ERROR_RESPONSE_PARSE_FAILED);
                    } else {
                        //判断返回的广告类型与请求的广告类型是否一致
                        if (isAdTypeMatch(dataResponse)) {
                            List<AdItem> resultAds = resolveAdList(dataResponse, adConfig, tracker);
                            if (null != resultAds && !resultAds.isEmpty()) {
                                notifySuccess(resultAds);
                            } else {
                                notifyFailure(AdErrorCode.ERROR_NO_FILL);
                            }
                        } else {
                            notifyFailure(AdErrorCode.ERROR_S2S_EXPRESS_TYPE_ERROR);
                        }
                    }
                } else {
                    notifyFailure(AdErrorCode.ERROR_NO_FILL);
                }
            } else {
                notifyFailure(AdErrorCode.ERROR_UNEXPECTED);
            }
        }

        /**
         * Uses 5000 ms when there is no config or the configured value is zero or negative. For
         * example, a value of 3000 gives 3000 and a value of 0 gives 5000.
         */
        public final long getTimeoutMillis() {
            if (adConfig == null || adConfig.getTimeoutMillion() <= 0) {
                return 5000L;
            }
            return adConfig.getTimeoutMillion();
        }

        /**
         * Only an enableFlag of exactly 1 turns the delayed cache fetch on.
         */
        public final boolean isDelayValid(LoadDelayConfig pLoadDelayConfig) {
            return pLoadDelayConfig != null && 1 == pLoadDelayConfig.getEnableFlag();
        }

        /**
         * Returns the delay config of the first SpaceLoadConfig whose space id equals this
         * placement's space id. Returns null when there is no response or no entry matches.
         */
        public final LoadDelayConfig findLoadSource(AdConfigResponse pAdConfigResponse) {
            if (pAdConfigResponse != null) {
                SpaceLoadConfig spaceLoadConfig = CollectionFetch.fetchFirstFromList(pAdConfigResponse.getSpaceLoadConfigs(), adConfig.getSpaceID(), new ICollectionFetchCompare<SpaceLoadConfig, String>() {
                    @Override
                    public boolean fetch(SpaceLoadConfig pSpaceLoadConfig, String pCondition) {
                        if (pSpaceLoadConfig != null) {
                            return pCondition.equals(pSpaceLoadConfig.getSpaceId());
                        }
                        return false;
                    }
                });
                if (spaceLoadConfig != null) {
                    return spaceLoadConfig.getLoadDelayConfig();
                }
            }
            return null;
        }

        /**
         * Caps the delay so the cached fetch runs at least reservedTime before the configured
         * timeout. For example, delay 3000, reserved 1000 and timeout 2500 give a remaining 1500,
         * so the delay is 1500. When the timeout is not greater than reserved, the delay is left
         * as is. Any result below 200 ms, such as 150, becomes 0.
         */
        public final long getFetchDelay(LoadDelayConfig pLoadDelayConfig) {
            if (pLoadDelayConfig != null) {
                long delay = pLoadDelayConfig.getDelay();
                long timeout = pLoadDelayConfig.getReservedTime();
                // This reads the raw configured timeout, not the 5000 ms default from
                // getTimeoutMillis, so a zero timeout makes the remainder negative and skips the
                // cap.
                long remain = adConfig.getTimeoutMillion() - timeout;
                if (remain > 0 && delay >= 0) {
                    delay = Math.min(delay, remain);
                }
                // 延迟不足200毫秒时立即执行
                return (delay < 200) ? 0 : delay;
            }
            return 0;
        }

        /**
         * Refreshes the placement config only when the response asks for an update and the local
         * version is older. For example, local 3 and response 5 refresh, while local 5 and
         * response 5 do not.
         */
        public final void updateRequestCache(AdResponse pDataResponse) {
            if (pDataResponse != null && pDataResponse.getMeta() != null) {
                ConfigMeta responseMeta = pDataResponse.getMeta();
                if (responseMeta.isUpdateRequired()) {
                    ConfigInstance spaceConfig = ConfigInstanceManager.getInstance().getSingleInstance(hostContext, spaceId);
                    if (spaceConfig != null && spaceConfig.getVersion() < responseMeta.getVersion()) {
                        spaceConfig.refresh();
                    }
                }
            }
        }

        public final boolean isFinished() {
            synchronized (lock) {
                return finished;
            }
        }

        /**
         * The first caller wins: it sets finished, cancels both scheduled futures and picks live
         * ads over cached ads over an empty list. Listener notification happens after the lock is
         * released, so callbacks never run while other threads wait on it.
         */
        public final void finish() {
            List<AdItem> adItemList = null;
            boolean useFallback = false;
            synchronized (lock) {
                // A second call from the timeout, the response or the cached fetch returns here,
                // which prevents a duplicate callback.
                if (!finished) {
                    finished = true;
                    timeoutFuture.cancel(false);
                    if (fetchFuture != null) {
                        fetchFuture.cancel(false);
                    }
                    if (resultAds != null) {
                        adItemList = resultAds;
                    } else if (fallbackAds != null) {
                        adItemList = fallbackAds;
                        useFallback = true;
                    } else {
                        adItemList = new ArrayList<>();
                    }
                    // When cached items were taken but not used, they are handed back to the cache
                    // so that a later request can still use them.
                    if (fetchTask != null) {
                        fetchTask.notifyCallback(useFallback);
                    }
                } else {
                    return;
                }
            }
            // An empty list falls back to the stored errorCode, such as a timeout or request
            // failure, and otherwise reports ERROR_NO_FILL.
            if (adItemList != null && !adItemList.isEmpty()) {
                notifySuccess(adItemList);
            } else if (errorCode != null) {
                notifyFailure(errorCode);
            } else {
                notifyFailure(AdErrorCode.ERROR_NO_FILL);
            }
        }

        /**
         * 分发请求成功回调
         */
        public final void notifySuccess(List<AdItem> pAdItemList) {
            // Records and reports the success event before posting, and uses message what 1, which
            // ResultHandler maps to onAdLoaded.
            tracker.recordEventTime(System.currentTimeMillis(), EventCode.EVENT_REPORT_REQUEST_SUCCESS_CODE);
            // 上报事件
            eventReporter.report(EventCode.EVENT_REPORT_REQUEST_SUCCESS_CODE, tracker);
            Message message = Message.obtain();
            message.what = 1;
            message.obj = pAdItemList;
            resultHandler.sendMessage(message);
        }

        /**
         * Stores the code on the tracker for the reported fail event, then posts message what 0,
         * which ResultHandler maps to onAdFailed.
         */
        public final void notifyFailure(AdErrorCode pErrorCode) {
            tracker.setErrorCode(pErrorCode);
            tracker.recordEventTime(System.currentTimeMillis(), EventCode.EVENT_REPORT_REQUEST_FAIL_CODE);
            // 上报事件
            eventReporter.report(EventCode.EVENT_REPORT_REQUEST_FAIL_CODE, tracker);
            Message message = Message.obtain();
            message.what = 0;
            message.obj = pErrorCode;
            resultHandler.sendMessage(message);
        }

        /**
         * 判断返回的类型与请求的类型是否一样
         */
        public final boolean isAdTypeMatch(AdResponse dataResponse) {
            // Both type names must be non-empty and equal. A response without type info, or a
            // config without an ad type, counts as a mismatch.
            if (dataResponse != null) {
                String responseType = null, requestType = null;
                AdTypeInfo adTypeInfo = dataResponse.getAdTypeInfo();
                if (null != adTypeInfo) {
                    responseType = adTypeInfo.getTypeName();
                }
                if (adConfig != null) {
                    AdType requestAdType = adConfig.getAdType();
                    if (null != requestAdType) {
                        requestType = requestAdType.getTypeName();
                    }
                }
                if (!TextUtils.isEmpty(responseType) && !TextUtils.isEmpty(requestType) && responseType.equals(requestType)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Sends the network request, or serves the test asset instead. Its callback leads into
         * onResponse or fallback.
         */
        public class ResponseTask implements Runnable {

            public class ResponseCallback extends BaseHttpCallback {
                public ResponseCallback(Context pContext) {
                    super(pContext);
                }

                @Override
                public void onSuccess(AdResponse pDataResponse, AdErrorCode[] pErrorCodes) {
                    // Only the first entry of the error-code array is passed on; it becomes
                    // errorCode when the response is null.
                    onResponse(pDataResponse, pErrorCodes[0]);
                }

                @Override
                public void onError(IHttpRequestError pError) {
                    // The error is stored first so that finish() can report it if the cached fetch
                    // also finds nothing.
                    errorCode = AdErrorCode.ERROR_REQUEST_FAILED;
                    fallback();
                }
            }

            @Override
            public void run() {
                // 判断是否为测试广告
                if (tryTestAd()) {
                    return;
                }
                // The URL is derived from the config response and switched to HTTPS according to
                // the init config's isUseHttps flag.
                String requestUrl = getRequestUrl(requestParams);
                String reqUrl = StringUtil.checkUseHttpsUrl(requestUrl, initConfig.isUseHttps());
                AdRequestBuilder adRequestBuilder = new AdRequestBuilder(hostContext, spaceId);
                adRequestBuilder.init(adConfig, initConfig, adType, adConfig.getSpaceID(), initConfig.getAppId());
                ResponseCallback responseCallback = new ResponseCallback(hostContext);
                sendRequest(reqUrl, adRequestBuilder, responseCallback);
            }

            /**
             * On success this only stores resultAds and returns true, so no request is sent. The
             * load completes at the next finish() call, for example from the timeout or the cached
             * fetch, and live ads are preferred there. Any read or parse error is swallowed and
             * leads to a normal request.
             */
            public final boolean tryTestAd() {
                boolean isTestAd = initConfig.isTestAd();
                if (isTestAd && !TextUtils.isEmpty(testAssetName)) {
                    InputStream configStream = null;
                    try {
                        AssetManager assetManager = hostContext.getAssets();
                        configStream = assetManager.open(testAssetName);
                        String inputString = IOUtils.read(configStream);
                        AdResponse adResponse = new AdResponse(JsonUtil.parseJSONObject(inputString));
                        cacheResult(adResponse);
                        recordTrackingId(adResponse);
                        List<AdItem> adItemList = resolveAdList(adResponse, adConfig, tracker);
                        if (adItemList != null && !adItemList.isEmpty()) {
                            synchronized (lock) {
                                resultAds = adItemList;
                            }
                            return true;
                        }
                    } catch (Exception ignored) {
                    } finally {
                        IOUtils.closeQuietly(configStream);
                    }
                }
                return false;
            }

            /**
             * Applies the report config from the response meta to this placement's event recorder.
             */
            public final void cacheResult(AdResponse pDataResponse) {
                if (pDataResponse != null && pDataResponse.getMeta() != null) {
                    EventRecorder eventRecorder = EventManager.getInstance().getSingleInstance(hostContext, spaceId);
                    if (eventRecorder != null) {
                        eventRecorder.updateReportConfig(pDataResponse.getMeta().getReportConfig());
                    }
                }
            }

            public final void recordTrackingId(AdResponse pDataResponse) {
                if (pDataResponse != null && pDataResponse.getMeta() != null) {
                    tracker.setTrackingId(pDataResponse.getMeta().getTrackingId());
                }
            }

            /**
             * Always applies the space config and report config from the meta, even for a late
             * response. When the load has already finished, the response is only reported as
             * received and saved to the cache for a later load. Otherwise usable ads finish the
             * load, and an empty result or a null response falls back to the cache.
             */
            public final void onResponse(AdResponse pDataResponse, AdErrorCode pErrorCode) {
                if (pDataResponse != null) {
                    ConfigInstance configInstance = ConfigInstanceManager.getInstance().getSingleInstance(hostContext, spaceId);
                    if (configInstance != null) {
                        ConfigMeta configMeta = pDataResponse.getMeta();
                        if (configMeta != null) {
                            configInstance.updateSpaceConfig(configMeta.getSpaceConfig());
                        }
                    }
                    cacheResult(pDataResponse);
                    recordTrackingId(pDataResponse);
                    // This check is not under the lock, so finish() may still run between here and
                    // the finish() below; its finished flag keeps the outcome single.
                    boolean isFinished = isFinished();
                    if (isFinished) {
                        tracker.recordEventTime(System.currentTimeMillis(), EventCode.EVENT_REPORT_REQUEST_RECEIVE_CODE);
                        eventReporter.report(EventCode.EVENT_REPORT_REQUEST_RECEIVE_CODE, tracker);
                        ResponseCache responseCache = ResponseCacheManager.getInstance().getSingleInstance(hostContext, spaceId);
                        if (responseCache != null) {
                            responseCache.saveResponse(adConfig.getSpaceID(), pDataResponse);
                        }
                    } else {
                        List<AdItem> adItemList = resolveAdList(pDataResponse, adConfig, tracker);
                        if (adItemList != null && !adItemList.isEmpty()) {
                            synchronized (lock) {
                                resultAds = adItemList;
                            }
                            finish();
                        } else {
                            fallback();
                        }
                    }
                } else {
                    errorCode = pErrorCode;
                    fallback();
                }
                // Runs on every path; for a null response it does nothing.
                updateRequestCache(pDataResponse);
            }

            /**
             * Marks the fetch task expired first, so that its run calls finish() even when the
             * cache is empty. If the cached fetch has already run, nothing happens here, and the
             * load ends through that fetch's own finish() or through the timeout. With no fetch
             * task at all, finish() is called directly.
             */
            public final void fallback() {
                if (fetchTask != null) {
                    fetchTask.markExpired();
                    if (!fetchTask.fetched) {
                        //在此次取消已经数据返回后使用的数据回传任务，防止二次回传
                        if (fetchFuture != null) {
                            fetchFuture.cancel(false);
                        }
                        // Runs on the current network thread instead of waiting for the scheduled
                        // delay, because the live request has already failed.
                        fetchTask.run();
                    }
                } else {
                    finish();
                }
            }
        }

        /**
         * Takes cached responses for the placement and turns them into fallback ads. It runs
         * either when its delay elapses or at once from fallback().
         */
        public class FallbackFetchTask implements Runnable {

            public volatile boolean expired = false;
            /**
             * Set at the start of run, so the cache is read at most once even when both the
             * scheduler and fallback() call run.
             */
            public volatile boolean fetched;
            /**
             * Kept so that notifyCallback can restore exactly these items when the live result
             * wins.
             */
            public List<AdResponseItem> responseItems;

            public final void markExpired() {
                expired = true;
            }

            /**
             * With no usable cached ads and not yet expired, this ends quietly and leaves
             * completion to the network response. Once expired, it finishes so that the stored
             * error is reported.
             */
            @Override
            public synchronized void run() {
                if (responseCache != null) {
                    if (!fetched) {
                        synchronized (lock) {
                            if (finished) {
                                return;
                            }
                            fetched = true;
                            responseItems = responseCache.fetchCachedItems(adConfig);
                        }
                        List<BidResponse> adSources = parseSources(responseItems);
                        List<AdItem> adItemList = processAdSources(adSources, adConfig, tracker);
                        if (adItemList != null && !adItemList.isEmpty()) {
                            synchronized (lock) {
                                fallbackAds = adItemList;
                            }
                            finish();
                        } else if (expired) {
                            finish();
                        }
                    }
                }
            }

            /**
             * Called from finish() under the lock; the items go back to the cache only when they
             * were not the delivered result.
             */
            public final void notifyCallback(boolean useFallback) {
                if (responseCache != null && !useFallback) {
                    responseCache.restoreItems(responseItems);
                }
            }

            /**
             * Skips null items, empty content, JSON that fails to parse and bids whose parse
             * failed. Returns null for a null or empty input, which processAdSources then turns
             * into null.
             */
            public final List<BidResponse> parseSources(List<AdResponseItem> pResponseItems) {
                if (pResponseItems != null && !pResponseItems.isEmpty()) {
                    List<BidResponse> adSources = new ArrayList<>();
                    for (AdResponseItem responseItem : pResponseItems) {
                        if (responseItem != null && !TextUtils.isEmpty(responseItem.getContent())) {
                            JSONObject jsonObject = JsonUtil.parseJSONObject(responseItem.getContent());
                            if (jsonObject != null) {
                                BidResponse bidResponse = new BidResponse(jsonObject);
                                if (!bidResponse.hasParseException()) {
                                    adSources.add(bidResponse);
                                }
                            }
                        }
                    }
                    return adSources;
                }
                return null;
            }
        }

        /**
         * Scheduled to fire after getTimeoutMillis(); it has no effect once finish() has already
         * run.
         */
        public class TimeoutTask implements Runnable {

            @Override
            public void run() {
                errorCode = AdErrorCode.ERROR_REQUEST_TIME_OUT;
                finish();
            }
        }
    }

    /**
     * Maps a null or empty bid list to null, never to an empty list, so callers check for both.
     */
    public final List<AdItem> processAdSources(List<BidResponse> merged, AdConfigBase pConfig, AdEventData pTrack) {
        if ((merged == null) || (merged.isEmpty())) return null;
        return buildAds(merged, pConfig, pTrack);
    }


    public final List<BidResponse> extractAdSources(AdResponse pDataResponse) {
        List<BidResponse> merged = null;
        if (pDataResponse != null) {
            merged = pDataResponse.getBidResponses();
        }
        return merged;
    }

    /**
     * Goes from response to bids to ads. It returns null when the response is null or has no bids.
     */
    public final List<AdItem> resolveAdList(AdResponse pDataResponse, AdConfigBase pConfig, AdEventData pTrack) {
        List<BidResponse> sources = extractAdSources(pDataResponse);
        return processAdSources(sources, pConfig, pTrack);
    }

}
