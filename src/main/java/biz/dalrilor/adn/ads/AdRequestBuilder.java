/*
 * Builds the JSON ad request for one spaceId. The constructor takes the device interface and the
 * cached statistics section from per-context, per-spaceId singletons. init must then supply the ad
 * and app configs, because buildRequestJson returns "" while either is null. The root request
 * combines the body (package, app list, device and location, privacy, user) with the ad slots,
 * each produced by its own build method from the fields set by the constructor and init. Most
 * values fall back to "", "0" or fixed defaults when a config or holder is missing.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.text.TextUtils;

import biz.dalrilor.adn.ad.publish.ASNPInitConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import xyz.calretra.common.v2.dev.DeviceInfoConstants;
import xyz.calretra.common.v2.dev.IDeviceInterface;
import xyz.calretra.common.v2.dev.info.PackageUtil;
import xyz.calretra.common.v2.location.ILocation;
import xyz.calretra.common.v2.location.LocationManager;
import xyz.calretra.common.v2.tool.json.JsonUtil;

/**
 * Builds the ad request payload from SDK configuration.
 *
 */
public class AdRequestBuilder implements JsonBuildable {
    public final Context context;
    public final String spaceId;

    public IDeviceInterface deviceInterface;
    /**
     * Statistics section of the cached config; its location flag can enable location lookup even
     * without the app's permission flags.
     */
    public StatisticsConfig adInfoHolder;
    /**
     * Source of init count, init time and session id; null when no config instance exists for this
     * spaceId.
     */
    public ConfigInstance userConfigHolder;

    public ASNPInitConfig appConfig;
    public AdType callback;
    public AdConfigBase adConfig;
    public String adCodeId;
    public String mediaId;

    public AdRequestBuilder(Context context, String spaceId) {
        this.context = context;
        this.spaceId = spaceId;

        // With no SDK instance, deviceInterface stays null and buildDeviceInfo then returns null.
        SdkInstance sdkInstance = SdkInstanceManager.getInstance().getSingleInstance(context, spaceId);
        if (sdkInstance != null) {
            deviceInterface = sdkInstance.getDeviceInterface();
        }

        userConfigHolder = ConfigInstanceManager.getInstance().getSingleInstance(context, spaceId);
        if (userConfigHolder != null) {
            AdConfigResponse cachedConfig = userConfigHolder.getConfig(false);
            if (cachedConfig != null) {
                adInfoHolder = cachedConfig.getStatisticsConfig();
            }
        }
    }

    /**
     * Builds the device info section.
     * <p>
     * Includes device identifiers, OAID values and config-derived values.
     * </p>
     */
    public final DeviceInfo buildDeviceInfo(IDeviceInterface deviceInterface) {
        // Returns null, not an empty object, when no device interface is available.
        if (deviceInterface == null) {
            return null;
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        // Reads appConfig directly, so init must have run before this method is called.
        deviceInfo.setAndroidId(deviceInterface.getAndroidID(this.appConfig.isPersonalRecommend()));
        deviceInfo.setDeviceName(deviceInterface.getDeviceName());
        deviceInfo.setFileMark(deviceInterface.getFileMark());
        deviceInfo.setPhysicalMemory(deviceInterface.getPhysicalMemory());
        deviceInfo.setDeviceUpdateMark(deviceInterface.getDeviceUpdateMark());
        deviceInfo.setHardDisk(deviceInterface.getHardDisk());
        deviceInfo.setSystemInfo(SdkEnvironment.getSystemInfo(context));
        deviceInfo.setDeveloperTag(deviceInterface.getDeveloperTag());
        deviceInfo.setPromptTag(deviceInterface.getPromptTag());
        deviceInfo.setOemRomVersion(deviceInterface.getOMERomVersion());
        deviceInfo.setOemCoreVersion(deviceInterface.getOEMCoreVersion());
        deviceInfo.setOemStoreVersion(deviceInterface.getOEMStoreVersion());
        deviceInfo.setHonorOaid(deviceInterface.getHonorOAID(true));
        deviceInfo.setOaid(deviceInterface.getOAID(true));
        deviceInfo.setCustomOaid(this.appConfig != null ? this.appConfig.getCustomOAID() : "");

        // Space-level tags are looked up by this builder's spaceId, and the global tag is shared
        // across spaces.
        DeviceTagProvider tagProvider = DeviceTagProvider.getInstance(context);
        deviceInfo.setSpaceTag(tagProvider.getSpaceTag(context, spaceId));
        deviceInfo.setGlobalTag(tagProvider.getGlobalTag());
        deviceInfo.setSpaceUpdateTag(tagProvider.getSpaceUpdateTag(spaceId));
        deviceInfo.setSpaceInitTag(tagProvider.getSpaceInitTag(spaceId));
        deviceInfo.setFingerprint(deviceInterface.getFingerprint());
        // Numeric count and time are turned into strings with "" +, and are "" when there is no
        // config holder.
        deviceInfo.setInitCount(userConfigHolder != null ? "" + userConfigHolder.getInitCount() : "");
        deviceInfo.setBuildTime(deviceInterface.getBuildTime());
        deviceInfo.setInitTime(userConfigHolder != null ? "" + userConfigHolder.getInitTime() : "");
        deviceInfo.setSessionId(userConfigHolder != null ? userConfigHolder.getSessionId() : "");
        return deviceInfo;
    }

    public final List<InstalledAppInfo> buildInstalledApps() {
        SdkInstance sdkInstance = SdkInstanceManager.getInstance().getSingleInstance(context, spaceId);
        // Returns null rather than an empty list when no install records are cached.
        List<AppInstallRecord> localCache = sdkInstance.getInstallRecords(true);
        if (localCache == null || localCache.isEmpty()) {
            return null;
        }

        // Each record yields one entry carrying only its installed flag, app key and record time.
        List<InstalledAppInfo> appInfoDetails = new ArrayList<>();
        for (AppInstallRecord installRecord : localCache) {
            InstalledAppInfo appInfo = new InstalledAppInfo();
            appInfo.setInstalled(installRecord.isInstalled());
            appInfo.setAppKey(installRecord.getAppKey());
            appInfo.setRecordTime(installRecord.getRecordTime());
            appInfoDetails.add(appInfo);
        }
        return appInfoDetails;
    }

    /**
     * App info list (installed apps, list version and merge tag).
     */
    public final AppListInfo buildAppInfoList() {
        AppListInfo appInfoList = new AppListInfo();
        appInfoList.setInstalledApps(buildInstalledApps());

        ListVersionSource config = ListVersionSourceManager.getInstance().getSingleInstance(context, spaceId);
        String listVersion = config != null ? config.getListVersion() : null;
        // A null or empty list version becomes "0"; the merge tag is also "0" without an app
        // config.
        appInfoList.setListVersion(TextUtils.isEmpty(listVersion) ? "0" : listVersion);
        appInfoList.setMergeTag(appConfig != null ? appConfig.getMergeTag() : "0");
        return appInfoList;
    }

    public final AppPackageInfo buildPackageInfo() {
        AppPackageInfo packageInfo = new AppPackageInfo();
        packageInfo.setAppId(appConfig != null ? appConfig.getAppId() : "");
        packageInfo.setPackageName(context.getPackageName());
        packageInfo.setInstallDate(PackageUtil.getAppInstallDate(context));
        packageInfo.setAppName(PackageUtil.getAppName(context));
        packageInfo.setLastUpdateTime(PackageUtil.getAppLastUpdateTime(context));
        packageInfo.setVersionName(PackageUtil.getAppVersionName(context));
        return packageInfo;
    }

    /**
     * The body is assembled from five independent builders; the device section also carries the
     * location.
     */
    public final RequestBody buildRequestBody() {
        RequestBody requestBody = new RequestBody();
        requestBody.setAppPackageInfo(buildPackageInfo());
        requestBody.setAppListInfo(buildAppInfoList());
        requestBody.setDeviceSection(buildLocationInfo());
        requestBody.setPrivacyInfo(buildPrivacyInfo());
        requestBody.setUserInfo(buildUserInfo());
        return requestBody;
    }

    public final DeviceSection buildLocationInfo() {
        DeviceSection locationInfo = new DeviceSection(deviceInterface);
        locationInfo.setDeviceInfo(buildDeviceInfo(deviceInterface));

        // Location is requested when the app allows both location updates and personal
        // recommendation, or when the server statistics section enables it. For example, with no
        // app config but location enabled in statistics, the flag is still true.
        boolean allowDeviceLocation = appConfig != null
                && appConfig.canUpdateLocation()
                && appConfig.isPersonalRecommend();
        boolean allowServerLocation = adInfoHolder != null && adInfoHolder.isLocationEnabled();
        boolean shouldRequestLocation = allowDeviceLocation || allowServerLocation;

        LocationManager locationManager = LocationManager.getInstance();
        // A location is attached only when the manager returns one; otherwise the section has no
        // location.
        ILocation location = locationManager.getSingleInstance(context, spaceId).getLastKnownLocation(shouldRequestLocation);
        if (location != null) {
            locationInfo.setLocation(new GeoLocation(location));
        }

        // The flag is inverted: 0 when personal recommendation is on, 1 when it is off or the app
        // config is missing.
        if (appConfig != null && appConfig.isPersonalRecommend()) {
            locationInfo.setPersonalizeFlag(0);
        } else {
            locationInfo.setPersonalizeFlag(1);
        }
        return locationInfo;
    }

    /**
     * Builds the single ad slot of the request.
     */
    public final List<AdSlot> buildAdSlots() {
        // The list stays empty without an app config; otherwise it holds one slot of type 1, using
        // 5000 ms and one ad when adConfig is null.
        List<AdSlot> adSlots = new ArrayList<>();
        if (appConfig != null) {
            AdSlot splashSlot = new AdSlot();
            splashSlot.setAdType(1);
            splashSlot.setTimeoutMillis(adConfig != null ? adConfig.getTimeoutMillion() : 5000L);
            splashSlot.setAdCount(adConfig != null ? adConfig.getAdCount() : 1);
            splashSlot.setMediaInfo(buildMediaInfo());
            adSlots.add(splashSlot);
        }
        return adSlots;
    }

    public final MediaInfo buildMediaInfo() {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setAdSdkInfo(buildAdSdkInfo());
        mediaInfo.setSdkVersionName(SdkEnvironment.getSdkVersionName());
        mediaInfo.setSdkVersionCode(SdkEnvironment.getSdkVersionCode());
        mediaInfo.setMediaId(mediaId);
        // The space id here comes from adConfig, not from this builder's spaceId field, and is ""
        // without adConfig.
        mediaInfo.setSpaceId(adConfig != null ? adConfig.getSpaceID() : "");
        return mediaInfo;
    }

    public final AdSdkInfo buildAdSdkInfo() {
        AdSdkInfo adSdkInfo = new AdSdkInfo();
        // Without an SDK config, both the SDK list and callback info are left unset; callback info
        // also needs its own per-space config.
        AdSdkConfig adSdkConfig = AdSdkConfigManager.getInstance().getSingleInstance(context, spaceId);
        if (adSdkConfig != null) {
            adSdkInfo.setSdkList(adSdkConfig.getSdkList(callback));

            CallbackConfig callbackConfig = CallbackConfigManager.getInstance().getSingleInstance(context, spaceId);
            if (callbackConfig != null) {
                adSdkInfo.setCallbackInfo(callbackConfig.getCallbackInfo());
            }
        }
        return adSdkInfo;
    }

    public final PrivacyInfo buildPrivacyInfo() {
        PrivacyInfo privacyInfo = new PrivacyInfo();
        // Without an app config, all three privacy values are left unset.
        if (appConfig != null) {
            privacyInfo.setCcpa(appConfig.getCCPAAuthorise());
            privacyInfo.setCoppa(appConfig.getCOPPAAuthorise());
            privacyInfo.setGdpr(appConfig.getGDPRAuthorise());
        }
        return privacyInfo;
    }

    public final UserInfo buildUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(appConfig != null ? appConfig.getUserId() : "");
        userInfo.setOptionFields(parseOptionFields(appConfig));

        // Each flag is inverted: 0 when the app config allows the feature, 1 when it forbids it or
        // is missing. For example, isSupportSensor true gives sensor-disabled 0.
        userInfo.setSensorDisabled(appConfig != null && appConfig.isSupportSensor() ? 0 : 1);
        userInfo.setLocationDisabled(appConfig != null && appConfig.canUpdateLocation() ? 0 : 1);
        userInfo.setAndroidIdDisabled(appConfig != null && appConfig.canUseAndroidID() ? 0 : 1);
        userInfo.setOaidDisabled(appConfig != null && appConfig.isCanGatherOAID() ? 0 : 1);
        userInfo.setAppListDisabled(appConfig != null && appConfig.isCanUseAppList() ? 0 : 1);
        return userInfo;
    }

    /**
     * Builds the request JSON; empty when the builder is not initialised.
     */
    @Override
    public String buildRequestJson() {
        // Both configs come from init; until it is called the request is "".
        if (adConfig == null || appConfig == null) {
            return "";
        }

        AdRequest root = new AdRequest();
        root.setRequestType(1);
        root.setBody(buildRequestBody());
        root.setCurrency(appConfig.getCurrency());
        root.setSpaceId(spaceId);
        root.setAdCodeId(adCodeId);
        root.setAdSlots(buildAdSlots());
        int countryCode = appConfig != null
                ? appConfig.getCountryCN()
                : (deviceInterface != null ? deviceInterface.getCountryCN() : DeviceInfoConstants.CountryType.COUNTRY_CHINA_TYPE.getCode());
        root.setCountryType(countryCode);
        // Test flag is 1 only when the app config marks the ad as a test.
        root.setTestFlag(appConfig != null && appConfig.isTestAd() ? 1 : 0);
        // The request timeout is a fixed 5000, independent of the slot timeout taken from
        // adConfig.
        root.setTimeout(5000);
        return root.toJsonString();
    }

    /**
     * Parses optional fields from user config.
     */
    public final JSONArray parseOptionFields(ASNPInitConfig userConfig) {
        // A missing config and an empty map both yield an empty array rather than null.
        if (userConfig == null) {
            return JsonUtil.emptyJSONArray();
        }

        Map<String, String> optionalFields = userConfig.getOptionFields();
        if (optionalFields == null || optionalFields.isEmpty()) {
            return JsonUtil.emptyJSONArray();
        }

        // The map is converted with the key names id and name handed to the JSON helper.
        return JsonUtil.parseMap2JsonByKeys(optionalFields, "id", "name");
    }

    /**
     * Builder entry for request construction.
     *
     * @param adConfig  ad configuration
     * @param appConfig app configuration
     * @param callback  ad callback wrapper
     * @param adCodeId  ad code id
     * @param mediaId   media id
     */
    public void init(AdConfigBase adConfig, ASNPInitConfig appConfig, AdType callback, String adCodeId, String mediaId) {
        // Only stores the values, with no checks; calling init again replaces them for later
        // builds.
        this.adConfig = adConfig;
        this.appConfig = appConfig;
        this.adCodeId = adCodeId;
        this.callback = callback;
        this.mediaId = mediaId;
    }
}
