/*
 * Keeps loaded ad adapters in memory, grouped by ad type and then by a lower-cased space|seat key,
 * and drives the schedulers that refill them. addAdSourceCacheInfo stores an adapter only while
 * responseList, set by updateResponseList, gives its seat a nonzero cache count;
 * getAdSourceCacheInfo evicts expired entries, then takes out the highest-ecpm one and hands it
 * over. initConfigInfo starts one heartbeat task that receives this instance, startLoad opens one
 * SeatAdLoadSchedulerTask per seat key in responseList, and notifyPeakContinuationTime and
 * clearLoadTask refresh or prune those tasks. Evicted adapters are destroyed on the main thread.
 */
package xyz.calretra.amps.control.cache.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdapter;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.control.cache.inter.ICacheManagerInterface;
import xyz.calretra.amps.model.cache.AMPSAdSourceCacheInfo;
import xyz.calretra.amps.model.config.response.AMPSConfigResponseModel;
import xyz.calretra.amps.model.config.response.AdSourceModel;
import xyz.calretra.amps.model.config.response.EstimatePeakAdSourceModel;
import xyz.calretra.amps.model.config.response.EstimatePeakResponseModel;
import xyz.calretra.amps.model.config.response.EstimateRefreshModel;
import xyz.calretra.amps.model.config.response.SpaceModel;
import xyz.calretra.amps.tool.estimatepeak.EstimatePeakAdShowManager;
import xyz.calretra.amps.tool.task.inter.ISchedulerTask;
import xyz.calretra.amps.tool.task.scheduler.AMPSEstimatePeakHeartSchedulerTask;
import xyz.calretra.amps.tool.task.scheduler.SeatAdLoadSchedulerTask;

/**
 * 功能描述: 预估缓存管理中心
 */
public class EstimatePeakCache implements ICacheManagerInterface {
    /**
     * key：adType -> spaceId|seatId(lowercase Key)
     * value：不同广告源的缓存定义
     * */
    private final ConcurrentMap<String, Map<String, List<AMPSAdSourceCacheInfo>>> mPeakAdSourceCacheData = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper so that adapter destroys requested from worker threads are posted
     * to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 响应数据
     * */
    public volatile List<EstimatePeakResponseModel> responseList = new CopyOnWriteArrayList<>();

    /**
     * 任务缓存列表
     *
     * key --> adType
     * value --> Map<seatKey(spaceId|seatId), task>
     * */
    private final ConcurrentMap<String, Map<String, ISchedulerTask>> mTaskMap = new ConcurrentHashMap<>();

    /**
     * Heartbeat task created at most once by initConfigInfo while this is null; destroy stops it
     * and resets it to null.
     */
    private AMPSEstimatePeakHeartSchedulerTask task;
    /**
     * Last config that passed the checks in initConfigInfo; it is replaced on every accepted call.
     */
    private AMPSConfigResponseModel ampsConfigResponseModel;

    public EstimatePeakCache() {
        // 初始化展示管理单例
        EstimatePeakAdShowManager.getInstance();
    }
    /**
     * 添加缓存信息
     * @param sessionId
     * @param mediationSpaceId 媒体ID_代码位ID
     * @param appId            广告源ID
     * @param spaceId          广告源代码位ID
     * @param ecpm             价格
     * @param baseAdapter      广告实例
     * @param cachedOffersTimeout      缓存时长
     * @param list             列表
     */
    private void addCacheInfo(String sessionId,
                              String mediationSpaceId,
                              String appId,
                              String spaceId,
                              int ecpm,
                              AMPSBaseAdapter baseAdapter,
                              long cachedOffersTimeout,
                              List<AMPSAdSourceCacheInfo> list,
                              AdSourceModel adSourceModel) {
        // The cached time is set to now, and every expiry check in this class treats an entry as
        // expired once now minus cachedTime is strictly greater than cachedOffersTimeout, both in
        // milliseconds.
        AMPSAdSourceCacheInfo ampsAdSourceCacheInfo = new AMPSAdSourceCacheInfo();

        ampsAdSourceCacheInfo.setMediationSpaceId(mediationSpaceId);
        ampsAdSourceCacheInfo.setAppId(appId);
        ampsAdSourceCacheInfo.setSpaceId(spaceId);
        ampsAdSourceCacheInfo.setEcpm(ecpm);
        ampsAdSourceCacheInfo.setBaseAdapter(baseAdapter);
        ampsAdSourceCacheInfo.setAdSource(adSourceModel);
        ampsAdSourceCacheInfo.setCachedTime(System.currentTimeMillis());
        ampsAdSourceCacheInfo.setCachedOffersTimeout(cachedOffersTimeout);
        ampsAdSourceCacheInfo.setSessionId(sessionId);

        list.add(ampsAdSourceCacheInfo);
    }

    /**
     * Build seat cache key: spaceId|seatId (normalized to lower-case).
     */
    private String buildSeatCacheKey(String spaceId, String seatId) {
        // Null parts become empty and both parts are lower-cased with Locale.ROOT, so "Sp1"/"A"
        // and "sp1"/"a" share the key "sp1|a", while a null seat gives "sp1|". Adding, counting,
        // startLoad and notifyPeakContinuationTime all build keys here, which is how they find
        // each other's entries.
        String normalizedSpaceId = spaceId == null ? "" : spaceId.toLowerCase(Locale.ROOT);
        String normalizedSeatId = seatId == null ? "" : seatId.toLowerCase(Locale.ROOT);
        return normalizedSpaceId + "|" + normalizedSeatId;
    }

    /**
     * Destroy adapter on the main thread (directly if already there, otherwise posted).
     */
    private void destroyAdapterQuietly(AMPSAdSourceCacheInfo cacheInfo) {
        if (cacheInfo == null) {
            return;
        }

        final AMPSBaseAdapter baseAdapter;
        // The adapter is read and cleared under the entry's own lock, so when two threads destroy
        // the same entry, only the first gets a non-null adapter and destroy runs once.
        synchronized (cacheInfo) {
            baseAdapter = cacheInfo.getBaseAdapter();
            if (baseAdapter == null) {
                return;
            }
            cacheInfo.setBaseAdapter(null);
        }

        Runnable destroyTask = new Runnable() {
            @Override
            public void run() {
                try {
                    baseAdapter.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // On the main thread the destroy runs inline; from any other thread it is posted and runs
        // later. Exceptions from destroy are printed and swallowed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            destroyTask.run();
        } else {
            mMainHandler.post(destroyTask);
        }
    }

    /**
     * Shared lookup for both ecpm getters. It sweeps expired entries from every seat list of
     * adType, picks the highest-ecpm survivor, and deletes seat lists that are already empty. It
     * then removes the winner from its list and returns it only if it beats the requested ecpm.
     * When byPlacement is set, only entries matching mediationSpaceId and renderType are
     * considered.
     */
    private AMPSAdSourceCacheInfo getAdSourceCacheInfoInternal(String adType,
                                                               int ecpm,
                                                               String mediationSpaceId,
                                                               String renderType,
                                                               boolean byPlacement) {
        if (adType == null || adType.isEmpty()) {
            return null;
        }

        Map<String, List<AMPSAdSourceCacheInfo>> seatMap = mPeakAdSourceCacheData.get(adType);
        if (seatMap == null) {
            return null;
        }
        long currentTimeMillis = System.currentTimeMillis();
        List<AMPSAdSourceCacheInfo> adSourceCacheList = null;
        AMPSAdSourceCacheInfo ampsAdSourceCacheInfo = null;

        // 清除过期缓存并筛选出设置的条件优先级最高的缓存信息
        for (List<AMPSAdSourceCacheInfo> cacheList : seatMap.values()) {
            // Iterates over a copy so entries can be removed from the live list during the sweep.
            for (AMPSAdSourceCacheInfo cacheInfo : new ArrayList<>(cacheList)) {
                // Example: an entry cached at 1000 with a timeout of 500 is evicted and destroyed
                // at 1600 (600 > 500), but it is still valid at exactly 1500.
                if (currentTimeMillis - cacheInfo.getCachedTime() > (cacheInfo.getCachedOffersTimeout())) {
                    cacheList.remove(cacheInfo);
                    destroyAdapterQuietly(cacheInfo);
                }
            }

            for (AMPSAdSourceCacheInfo cacheInfo : cacheList) {
                if (byPlacement) {
                    if (!isCacheInfoSpaceMatched(cacheInfo, mediationSpaceId)) {
                        continue;
                    }

                    if (!isCacheInfoRenderTypeMatched(cacheInfo, renderType)) {
                        continue;
                    }
                }

                // Strictly greater keeps the first entry seen on a tie, and the order of seat
                // lists follows ConcurrentHashMap iteration, which is not defined.
                if (ampsAdSourceCacheInfo == null || cacheInfo.getEcpm() > ampsAdSourceCacheInfo.getEcpm()) {
                    ampsAdSourceCacheInfo = cacheInfo;
                    adSourceCacheList = cacheList;
                }
            }
        }

        // Holds the same lock as addAdSourceCacheInfo, so a seat list cannot be deleted while it
        // is being created and filled there. A list emptied by the removal below stays until the
        // next sweep.
        synchronized (mPeakAdSourceCacheData) {
            Iterator<Map.Entry<String, List<AMPSAdSourceCacheInfo>>> iterator = seatMap.entrySet().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getValue().isEmpty()) {
                    iterator.remove();
                }
            }
        }

        // 如果需要展示的ecpm价格大于最优的缓存数据的价格, 或者需要展示最优的缓存数据, 则对应的进行移除和返回
        if (ampsAdSourceCacheInfo != null && (ampsAdSourceCacheInfo.getEcpm() > ecpm || ecpm == 0)) {
            // The entry is returned only if this call actually removed it, so when two callers
            // race for the same entry, only one of them receives it.
            if (adSourceCacheList.remove(ampsAdSourceCacheInfo)) {
                return ampsAdSourceCacheInfo;
            }
        }

        return null;
    }

    /**
     * Returns the cacheCount of the first response whose platform space id equals this space's id
     * and whose peak ad sources contain this seat id; scanning follows responseList order.
     */
    private int getMaxCacheCount(SpaceModel space, AdSourceModel adSource) {
        for (EstimatePeakResponseModel response : responseList) {
            if (response.getPeakAdsources() == null) {
                continue;
            }
            if (!space.getSpaceId().equals(response.getPlatformSpaceId())) {
                continue;
            }

            for (EstimatePeakAdSourceModel estimatePeakAdSourceModel : response.getPeakAdsources()) {
                if (adSource.getSeatId().equals(estimatePeakAdSourceModel.getSeatId())) {
                    return estimatePeakAdSourceModel.getCacheCount();
                }
            }
        }

        // No matching response or seat gives 0, which makes addAdSourceCacheInfo skip caching.
        return 0;
    }

    private boolean isCacheInfoSpaceMatched(AMPSAdSourceCacheInfo cacheInfo, String mediationSpaceId) {
        String cachedMediationSpaceId = cacheInfo.getMediationSpaceId();
        // Compares case-insensitively; an entry with no mediation space id never matches.
        return cachedMediationSpaceId != null && cachedMediationSpaceId.equalsIgnoreCase(mediationSpaceId);
    }

    private boolean isCacheInfoRenderTypeMatched(AMPSAdSourceCacheInfo cacheInfo, String renderType) {
        // A null or blank render type accepts every entry; once a type is requested, an entry
        // without an AdSource is rejected.
        if (renderType == null || renderType.trim().isEmpty()) {
            return true;
        }

        if (cacheInfo.getAdSource() == null) {
            return false;
        }

        String cachedRenderType = cacheInfo.getAdSource().getRenderType();
        return cachedRenderType != null && cachedRenderType.equalsIgnoreCase(renderType);
    }

    @Override
    public AMPSAdSourceCacheInfo getAdSourceCacheInfo(String adType, int ecpm) {
        // Unfiltered lookup across all seats of the ad type.
        return getAdSourceCacheInfoInternal(adType, ecpm, null, null, false);
    }

    @Override
    public AMPSAdSourceCacheInfo getAdSourceCacheInfo(String adType, int ecpm, String mediationSpaceId, String renderType) {
        // A blank mediation space id returns null instead of falling back to the unfiltered
        // lookup.
        if (mediationSpaceId == null || mediationSpaceId.trim().isEmpty()) {
            return null;
        }
        return getAdSourceCacheInfoInternal(adType, ecpm, mediationSpaceId, renderType, true);
    }

    @Override
    public AMPSAdSourceCacheInfo getAdSourceCacheInfo(String adType) {
        // Always null here; cached entries come out only through the ecpm variants.
        return null;
    }

    /**
     * Does nothing; entries are stored only through the session-aware overload below.
     */
    @Override
    public void addAdSourceCacheInfo(SpaceModel space, AdSourceModel adSource, AMPSBaseAdapter baseAdapter) {
    }

    @Override
    public void addAdSourceCacheInfo(String sessionId, SpaceModel space, AdSourceModel adSource, AMPSBaseAdapter baseAdapter) {
        if (space == null || adSource == null || baseAdapter == null) {
            return;
        }
        
        String mediationSpaceId = space.getSpaceId();
        // The per-seat cap comes from responseList, so nothing is cached before updateResponseList
        // supplies a matching response.
        int maxCacheCount = getMaxCacheCount(space, adSource);
        int cachedOffersTimeout = space.getCachedOffersTimeout();
        
        // 条件检查
        if (TextUtils.isEmpty(mediationSpaceId) || maxCacheCount == 0) return;

        // 解析广告源配置参数
        String appId = adSource.getAppId();
        String spaceId = adSource.getSpaceId();
        int sourceTimeout = adSource.getCachedOffersTimeout();
        int ecpm = adSource.getEcpm();
        // 校验依赖参数
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(spaceId)) return;

        // The ad source timeout wins when it is nonzero. Example: a source value of 0 with a space
        // value of 60000 gives 60000, a source value of 30000 gives 30000, and both at 0 means the
        // adapter is not cached.
        cachedOffersTimeout = sourceTimeout !=0 ? sourceTimeout : cachedOffersTimeout;
        if (cachedOffersTimeout == 0) {
            return;
        }

        // Only for ad type "7" with a blank render type: the render type is written back onto the
        // shared AdSourceModel as "1" for a native adapter and "0" otherwise, so later render-type
        // filtering can match it.
        if ("7".equalsIgnoreCase(adSource.getAdType())
                && (adSource.getRenderType() == null || adSource.getRenderType().trim().isEmpty())) {
            adSource.setRenderType(baseAdapter instanceof AMPSNativeAdapter ? "1" : "0");
        }

        // Keyed by the mediation space id, the same id that getMaxCacheCount matched against the
        // platform space id, so the key lines up with the one startLoad builds.
        String seatCacheKey = buildSeatCacheKey(mediationSpaceId, adSource.getSeatId());

        // 缓存操作
        synchronized (mPeakAdSourceCacheData) {
            // 拿到广告类型自己的缓存map
            Map<String, List<AMPSAdSourceCacheInfo>> adTypeCacheMap = mPeakAdSourceCacheData.get(adSource.getAdType());
            // The ad-type map and seat list are created under the lock that the lookup and count
            // sweeps also take before deleting empty lists.
            if (adTypeCacheMap == null) {
                // 如果根本没有初始化缓存map,先初始化缓存map
                adTypeCacheMap = new ConcurrentHashMap<>();

                mPeakAdSourceCacheData.put(adSource.getAdType(), adTypeCacheMap);
            }

            // 获取指定广告源（媒体+位）的缓存列表
            List<AMPSAdSourceCacheInfo> cacheList = adTypeCacheMap.get(seatCacheKey);
            if (cacheList == null) {
                // 缓存列表是空，则初始化列表。
                cacheList = new CopyOnWriteArrayList<>();
                adTypeCacheMap.put(seatCacheKey, cacheList);
            }

            // 缓存池满时，替换第一个已过期的缓存；无过期缓存则不添加
            if (cacheList.size() >= maxCacheCount) {
                for (AMPSAdSourceCacheInfo cacheInfo : new ArrayList<>(cacheList)) {
                    long time = cacheInfo.getCachedTime();
                    long timeOut = cacheInfo.getCachedOffersTimeout();
                    if (System.currentTimeMillis() - time > timeOut) {
                        cacheList.remove(cacheInfo);
                        destroyAdapterQuietly(cacheInfo);
                        addCacheInfo(sessionId, mediationSpaceId, appId, spaceId, ecpm, baseAdapter, cachedOffersTimeout, cacheList, adSource);
                        adTypeCacheMap.put(seatCacheKey, cacheList);
                        break;
                    }
                }

                // Returns whether or not a slot was replaced, so the append below runs only while
                // the list is under its cap.
                return;
            }
            addCacheInfo(sessionId, mediationSpaceId, appId, spaceId, ecpm, baseAdapter, cachedOffersTimeout, cacheList, adSource);
            adTypeCacheMap.put(seatCacheKey, cacheList);
        }
    }

    /**
     * 清理无效任务
     * */
    public void clearLoadTask() {
        // Shares the mTaskMap lock with startLoad, so a task being created is not pruned halfway.
        synchronized (mTaskMap) {
            Iterator<Map<String, ISchedulerTask>> mapIterator = mTaskMap.values().iterator();
            while (mapIterator.hasNext()) {
                Map<String, ISchedulerTask> seatMap = mapIterator.next();
                Iterator<ISchedulerTask> taskIterator = seatMap.values().iterator();

                while (taskIterator.hasNext()) {
                    ISchedulerTask task = taskIterator.next();
                    // Only SeatAdLoadSchedulerTasks that are no longer running are removed; tasks
                    // of any other type stay. Removing a finished task lets startLoad create a
                    // fresh one for that seat key.
                    if (task instanceof SeatAdLoadSchedulerTask && !((SeatAdLoadSchedulerTask) task).isRunning()) {
                        taskIterator.remove();
                    }
                }

                // Ad types left with no tasks are dropped entirely.
                if (seatMap.isEmpty()) {
                    mapIterator.remove();
                }
            }
        }
    }

    /**
     * Stops the heartbeat, destroys every cached adapter, clears the cache, stops and clears all
     * seat tasks, and empties responseList. A later initConfigInfo can start a new heartbeat
     * because task is reset to null.
     */
    public void destroy() {
        if (task != null) {
            task.stopSchedulerTask();
            task = null;
        }

        for (Map<String, List<AMPSAdSourceCacheInfo>> seatCacheMap : mPeakAdSourceCacheData.values()) {
            if (seatCacheMap == null) {
                continue;
            }
            for (List<AMPSAdSourceCacheInfo> cacheList : seatCacheMap.values()) {
                if (cacheList == null) {
                    continue;
                }
                // Each adapter is destroyed through the once-only path, so entries already
                // destroyed elsewhere are skipped.
                for (AMPSAdSourceCacheInfo cacheInfo : new ArrayList<>(cacheList)) {
                    destroyAdapterQuietly(cacheInfo);
                }
            }
        }

        mPeakAdSourceCacheData.clear();
        synchronized (mTaskMap) {
            for (Map<String, ISchedulerTask> seatTaskMap : mTaskMap.values()) {
                for (ISchedulerTask seatTask : seatTaskMap.values()) {
                    if (seatTask instanceof SeatAdLoadSchedulerTask) {
                        ((SeatAdLoadSchedulerTask) seatTask).stopSchedulerTask();
                    }
                }
            }
            mTaskMap.clear();
        }
        // With responseList empty, every cap becomes 0, so nothing is cached again until
        // updateResponseList is called.
        responseList.clear();
    }

    /**
     * 销毁缓存实例
     * @param cacheInfo 缓存信息
     */
    public void destroyCacheInfoAdapter(AMPSAdSourceCacheInfo cacheInfo) {
        // Public route to the once-only destroy, for entries a caller has already taken out of the
        // cache.
        destroyAdapterQuietly(cacheInfo);
    }

    /**
     * Sweeps expired entries for one seat key, then removes the key and, if needed, the ad type
     * once they are empty, and returns the live count. Missing ad type or seat gives 0.
     */
    public int getCacheCount(String adType, String spaceId, String seatId) {
        Map<String, List<AMPSAdSourceCacheInfo>> seatMap = mPeakAdSourceCacheData.get(adType);
        if (seatMap == null) return 0;

        List<AMPSAdSourceCacheInfo> cacheList = seatMap.get(buildSeatCacheKey(spaceId, seatId));
        if (cacheList == null) return 0;

        for (AMPSAdSourceCacheInfo cacheInfo : new ArrayList<>(cacheList)) {
            if (System.currentTimeMillis() - cacheInfo.getCachedTime() > cacheInfo.getCachedOffersTimeout()) {
                cacheList.remove(cacheInfo);
                destroyAdapterQuietly(cacheInfo);
            }
        }

        // The emptiness checks and removals run under the cache lock so they do not interleave
        // with addAdSourceCacheInfo creating the same list.
        synchronized (mPeakAdSourceCacheData) {
            if (cacheList.isEmpty()) {
                seatMap.remove(buildSeatCacheKey(spaceId, seatId));

                if (seatMap.isEmpty()) {
                    mPeakAdSourceCacheData.remove(adType);
                }
            }
        }

        return cacheList.size();
    }

    public void initConfigInfo(AMPSConfigResponseModel configModel) {
        // Needs a peak URL, a positive time, a non-empty refresh list and mediation data;
        // otherwise the call leaves everything unchanged.
        if (configModel == null
                || configModel.getEstimatePeak() == null
                || TextUtils.isEmpty(configModel.getEstimatePeak().getPeakUrl())
                || configModel.getEstimatePeak().getTime() <= 0
                || configModel.getEstimatePeak().getRefresh() == null
                || configModel.getEstimatePeak().getRefresh().isEmpty()
                || configModel.getMediation() == null) {
            return;
        }

        ampsConfigResponseModel = configModel;
        // The heartbeat is started only once; later accepted calls only replace the stored config.
        if (task == null) {
            String appId = configModel.getMediation().getAppId();
            String url = configModel.getEstimatePeak().getPeakUrl();
            int time = configModel.getEstimatePeak().getTime();

            StringBuilder stringBuilder = new StringBuilder();
            // Example: refresh ad types [2] with spaces A (type "2"), B ("3") and C ("2") give
            // "A,C". A space is appended again for each refresh entry that matches it.
            for (EstimateRefreshModel estimateRefreshModel : configModel.getEstimatePeak().getRefresh()) {
                for (SpaceModel spaceModel : configModel.getMediation().getSpaceList()) {
                    if (String.valueOf(estimateRefreshModel.getAdType()).equals(spaceModel.getAdType())) {
                        stringBuilder.append(spaceModel.getSpaceId()).append(",");
                    }
                }
            }
            // Drops the trailing comma; an empty list stays empty.
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }

            // The task gets this instance so it can call back into the cache.
            task = new AMPSEstimatePeakHeartSchedulerTask(appId, stringBuilder.toString(), url, time, this);
            task.startSchedulerTask();
        }
    }

    /**
     * 刷新任务续期时间
     * */
    public void notifyPeakContinuationTime() {
        // Stamps the current time on the seat task of every peak ad source in responseList whose
        // ad type and seat key already have a task; responses or seats without one are skipped.
        for (EstimatePeakResponseModel response : responseList) {
            if (response.getPeakAdsources() == null) {
                continue;
            }

            String adType = response.getAdType();
            if (adType == null || adType.isEmpty()) {
                continue;
            }

            Map<String, ISchedulerTask> seatTaskMap = mTaskMap.get(adType);
            if (seatTaskMap == null) {
                continue;
            }

            for (EstimatePeakAdSourceModel model : response.getPeakAdsources()) {
                // The key uses the platform space id, matching how startLoad registered the task.
                ISchedulerTask task = seatTaskMap.get(buildSeatCacheKey(response.getPlatformSpaceId(), model.getSeatId()));
                if (task instanceof SeatAdLoadSchedulerTask) {
                    ((SeatAdLoadSchedulerTask) task).setLastResponseInfoTime(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Creates and starts one SeatAdLoadSchedulerTask for each ad type and seat key in responseList
     * that has no task yet.
     */
    public void startLoad() {
        for (EstimatePeakResponseModel response : responseList) {
            String spaceId = response.getPlatformSpaceId();
            String adType = response.getAdType();

            if (response.getPeakAdsources() == null) {
                continue;
            }

            for (EstimatePeakAdSourceModel adSourceModel : response.getPeakAdsources()) {
                String seatId = adSourceModel.getSeatId();

                // Responses without an ad type never get tasks, because their seats cannot be
                // filed under an ad type.
                if (TextUtils.isEmpty(adType)) {
                    continue;
                }

                synchronized (mTaskMap) {
                    Map<String, ISchedulerTask> seatTaskMap = mTaskMap.get(adType);
                    if (seatTaskMap == null) {
                        seatTaskMap = new ConcurrentHashMap<>();
                        mTaskMap.put(adType, seatTaskMap);
                    }

                    String seatCacheKey = buildSeatCacheKey(spaceId, seatId);

                    // An existing task, running or not, blocks a new one until clearLoadTask or
                    // destroy removes it.
                    if (seatTaskMap.get(seatCacheKey) != null) {
                        continue;
                    }

                    SeatAdLoadSchedulerTask task = new SeatAdLoadSchedulerTask(spaceId, adSourceModel);
                    task.startSchedulerTask();
                    seatTaskMap.put(seatCacheKey, task);
                }
            }
        }
    }

    /**
     * Replaces the list with a fresh copy instead of editing it, so loops already iterating the
     * old list finish on it; null becomes an empty list, which makes every cache cap 0.
     */
    public void updateResponseList(List<EstimatePeakResponseModel> list) {
        if (list != null) {
            responseList = new CopyOnWriteArrayList<>(list);
        } else {
            responseList = new CopyOnWriteArrayList<>();
        }
    }
}
