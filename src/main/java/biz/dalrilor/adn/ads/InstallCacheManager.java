/*
 * Keeps a cache of install states for the packages named in the config, per adCodeId. On a
 * delivered or updated config, refreshInstalls checks that app-list use is allowed by the user
 * config or enabled by the server, then queues InstallTask. InstallTask schedules InstallSyncTask
 * after the configured delay. The sync reads recent cached records from shared preferences, checks
 * install status for packages not yet cached, and then, by sync policy, saves, merges or saves and
 * reports them. Saved records also go to the SdkInstance that AdRequestBuilder reads.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.text.TextUtils;

import biz.dalrilor.adn.ad.publish.ASNPInitConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import xyz.calretra.common.v2.dev.info.PackageUtil;
import xyz.calretra.common.v2.model.IJsonMappingModel;
import xyz.calretra.common.v2.thread.pool.IBaseThreadPool;
import xyz.calretra.common.v2.thread.pool.ScopeThreadPoolManager;
import xyz.calretra.common.v2.tool.collection.CollectionFetch;
import xyz.calretra.common.v2.tool.collection.ICollectionFetchCompare;
import xyz.calretra.common.v2.tool.date.DateUtil;
import xyz.calretra.common.v2.tool.json.JsonUtil;
import xyz.calretra.common.v2.tool.str.StringUtil;

/**
 * Manages installed-apps cache and background refresh logic.
 */
public final class InstallCacheManager extends ConfigObserver {

    public InstallCacheManager(Context context, String adCodeId) {
        super(context, adCodeId);
    }

    /**
     * The initial config and later updates both end in refreshInstalls, so each delivery schedules
     * a new sync.
     */
    @Override
    public void handleConfig(AdConfigResponse config, ConfigInstance.ConfigStatus statusHolder) {
        refreshInstalls(config);
    }

    @Override
    public ConfigObserver.Listener createListener() {
        return new InstallCacheListener();
    }

    public final void refreshInstalls(AdConfigResponse config) {
        ConfigInstance userConfigHolder = ConfigInstanceManager.getInstance().getSingleInstance(context, adCodeId);
        if (userConfigHolder == null) {
            return;
        }
        if (config == null) {
            return;
        }

        ASNPInitConfig userConfig = userConfigHolder.getInitConfig();
        StatisticsConfig stConfig = config.getStatisticsConfig();

        // Either user consent (personal recommendation plus app-list use) or the server's app-list
        // flag is enough to continue.
        boolean canPersonalRecommend = userConfig != null
                && userConfig.isPersonalRecommend()
                && userConfig.isCanUseAppList();
        boolean canUseStConfig = stConfig != null && stConfig.isAppListEnabled();
        if (!canPersonalRecommend && !canUseStConfig) {
            return;
        }

        // Checked again because user consent alone passes the check above even when there is no
        // statistics section.
        if (stConfig == null) {
            return;
        }

        AppInstallConfig installConfig = stConfig.getAppInstallConfig();
        if (installConfig == null) {
            return;
        }

        // build task
        IBaseThreadPool adThreadPool = ScopeThreadPoolManager.getInstance()
                .getGlobalInstance(context);
        if (adThreadPool != null) {
            // Nothing is scheduled when no global thread pool is available.
            adThreadPool.executeLocalAsyncTask(new InstallTask(context, installConfig, adCodeId));
        }
    }

    /**
     * Handles config update callback and triggers install cache refresh.
     */
    public class InstallCacheListener extends ConfigObserver.Listener implements ConfigUpdateListener {
        @Override
        public void onConfigUpdated(AdConfigResponse config) {
            refreshInstalls(config);
        }
    }

    /**
     * Background task for ad-config-driven installed-apps sync.
     */
    public static class InstallTask implements Runnable {
        public final AppInstallConfig adConfig;
        public final Context appContext;
        public final String adCodeId;

        public InstallTask(Context context, AppInstallConfig adConfig, String adCodeId) {
            // Only the application context is kept, so the delayed task does not hold on to a
            // shorter-lived context.
            this.appContext = context.getApplicationContext();
            this.adCodeId = adCodeId;
            this.adConfig = adConfig;
        }

        @Override
        public void run() {
            if (adConfig == null) {
                return;
            }

            // delay
            scheduleSync(adConfig);
        }

        public final void scheduleSync(AppInstallConfig adConfig) {
            if (adConfig == null) {
                return;
            }
            // The sync runs after this delay in milliseconds, not right away.
            int delayMilli = adConfig.getDelayMillis();

            // sync task
            IBaseThreadPool adThreadPool = ScopeThreadPoolManager.getInstance()
                    .getGlobalInstance(appContext);
            if (adThreadPool != null) {
                adThreadPool.scheduleAsyncTask(
                        new InstallSyncTask(adConfig),
                        delayMilli,
                        TimeUnit.MILLISECONDS);
            }
        }

        /**
         * One-shot task: extract new installs and refresh local caches.
         */
        public class InstallSyncTask implements Runnable {
            public final AppInstallConfig adConfig;

            public InstallSyncTask(AppInstallConfig adConfig) {
                this.adConfig = adConfig;
            }

            @Override
            public void run() {
                if (adConfig == null) {
                    return;
                }

                // With no package items, the sync does nothing.
                List<AppPackageItem> requestList = adConfig.getPackageItems();
                if (requestList == null || requestList.isEmpty()) {
                    return;
                }

                int policy = adConfig.getSyncPolicy();
                List<AppInstallRecord> localCache = readInstalledRecords();
                // Policy 1 saves only the current diff, policy 2 saves the diff merged with the
                // old cache, and policy 999 saves to preferences only and reports. Any other value
                // does nothing.
                switch (policy) {
                    case 1: {
                        List<AppInstallRecord> diffInstallInfos = diffInstalls(requestList, localCache);
                        saveRecords(diffInstallInfos, false);
                    }
                    break;
                    case 2: {
                        List<AppInstallRecord> diffInstallInfos = diffInstalls(requestList, localCache);
                        List<AppInstallRecord> mergedInstallInfos = mergeRecords(diffInstallInfos, localCache);
                        saveRecords(mergedInstallInfos, false);
                    }
                    break;
                    case 999: {
                        List<AppInstallRecord> diffInstallInfos = diffInstalls(requestList, localCache);
                        saveRecords(diffInstallInfos, true);
                        reportInstalls(adConfig, diffInstallInfos);
                    }
                    break;
                }
            }

            public final List<AppInstallRecord> diffInstalls(List<AppPackageItem> requestList, List<AppInstallRecord> localCache) {
                if (requestList == null || requestList.isEmpty()) {
                    return Collections.emptyList();
                }

                List<AppInstallRecord> diffInstallInfos = new ArrayList<>();
                for (AppPackageItem pckName : requestList) {
                    // A cached record with the same app key is reused as is, so its installed flag
                    // and time are not rechecked until it drops out of the cache by age.
                    AppInstallRecord cacheInfo = CollectionFetch.fetchFirstFromList(
                            localCache,
                            pckName.getAppKey(),
                            new ICollectionFetchCompare<AppInstallRecord, String>() {
                                @Override
                                public boolean fetch(AppInstallRecord source, String model) {
                                    return source != null && source.getAppKey().equals(model);
                                }
                            });
                    if (cacheInfo == null) {
                        cacheInfo = new AppInstallRecord();
                        cacheInfo.setPackageName(pckName.getPackageName());
                        cacheInfo.setAppKey(pckName.getAppKey());
                        // New records are stamped with the current time, which later decides how
                        // long they survive in the cache.
                        cacheInfo.setRecordTime(System.currentTimeMillis());
                        cacheInfo.setInstalled(PackageUtil.isInstall(appContext, pckName.getPackageName()));
                    }
                    diffInstallInfos.add(cacheInfo);
                }
                return diffInstallInfos;
            }

            public final void saveRecords(List<AppInstallRecord> records, boolean reportOnly) {
                // The stored set under the appInstall key is replaced, not added to.
                Set<String> saveItems = StringUtil.jsonMappingListToStringSet(records);
                SpUtils.putStringSet(appContext, SpUtils.getBasicSpFile(), "appInstall", saveItems);
                // In report mode, the in-memory records on the SdkInstance are left as they were.
                if (!reportOnly) {
                    SdkInstance sdkInstance =
                            SdkInstanceManager.getInstance().getSingleInstance(appContext, adCodeId);
                    sdkInstance.setInstallRecords(records);
                }
            }

            public final void reportInstalls(AppInstallConfig adConfig, List<AppInstallRecord> records) {
                // Nothing is reported for an empty list, a missing report path or a missing
                // statistics manager.
                if (records == null || records.isEmpty()) {
                    return;
                }
                String reportPath = adConfig.getReportPath();
                StatisticsManager statisticsManager = SingletonAdManager.getInstance().getSingleInstance(appContext, adCodeId);
                if (statisticsManager != null && !TextUtils.isEmpty(reportPath)) {
                    // Records are copied into a list of IJsonMappingModel because a list of a
                    // subtype cannot be passed where that list type is expected.
                    List<IJsonMappingModel> jsonMappingModels = new ArrayList<>(records.size());
                    jsonMappingModels.addAll(records);
                    statisticsManager.report(jsonMappingModels, reportPath);
                }
            }
        }

        public final List<AppInstallRecord> readInstalledRecords() {
            Set<String> installedApps = SpUtils.getStringSet(appContext, SpUtils.getBasicSpFile(), "appInstall");
            if (installedApps == null || installedApps.isEmpty()) {
                return Collections.emptyList();
            }

            List<AppInstallRecord> recordList = new ArrayList<>();
            // Records whose time is at or before this cutoff, or not positive, are dropped on
            // read.
            long timeInMillis = DateUtil.getTimeMillisBeforeDay(1);
            for (String cacheItem : installedApps) {
                // Entries that do not parse as a JSON object are skipped.
                JSONObject jsonObject = JsonUtil.parseJSONObject(cacheItem);
                if (jsonObject != null) {
                    AppInstallRecord cacheInfo = new AppInstallRecord(jsonObject);
                    long timeMills = cacheInfo.getRecordTime();
                    if (timeMills > 0 && timeMills > timeInMillis) {
                        recordList.add(cacheInfo);
                    }
                }
            }
            return recordList;
        }

        public final List<AppInstallRecord> mergeRecords(List<AppInstallRecord> newRecords, List<AppInstallRecord> oldRecords) {
            // With nothing new, the old list is returned as is.
            if (newRecords == null || newRecords.isEmpty()) {
                return oldRecords;
            }

            // Duplicates collapse only as far as AppInstallRecord's equality treats them as equal,
            // and order is lost. Records reused from the cache by diffInstalls are the same
            // objects in both lists, so each of them appears once.
            Set<AppInstallRecord> allRecords = new HashSet<>();
            allRecords.addAll(newRecords);
            allRecords.addAll(oldRecords);

            return new ArrayList<>(allRecords);
        }
    }
}
