package biz.dalrilor.adn.ads;

import android.content.Context;

import biz.dalrilor.adn.ad.publish.ASNPInitConfig;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import xyz.calretra.common.v2.log.SDKLog;
import xyz.calretra.common.v2.thread.pool.ScopeThreadPoolManager;
import xyz.calretra.common.v2.tool.json.JsonUtil;

/**
 * The SDK config of the app: init() takes the host's settings and fetches the config from the
 * config server; the last good config is kept in preferences and serves while a fetch fails.
 */
public class ConfigInstance {
    /** VALID for a freshly fetched config; EXPIRED for the kept one when a fetch failed. */
    public enum ConfigStatus {
        VALID, EXPIRED
    }

    private final Context context;
    private final List<ConfigCallback> listeners = new CopyOnWriteArrayList<>();
    private final List<CacheListener> cacheListeners = new CopyOnWriteArrayList<>();
    private volatile ASNPInitConfig initConfig;
    private volatile AdConfigResponse config;
    private volatile boolean cached;
    private volatile AdMetaData adMetaData;
    private InstallCacheManager installCache;
    private volatile int version;
    private int initCount;
    private long initTime;
    private String sessionId = "";

    public ConfigInstance(Context context) {
        this.context = context.getApplicationContext();
        JSONObject stored = JsonUtil.parseJSONObject(SpUtils.getString(this.context, SpUtils.getBasicSpFile(), SpUtils.getConfigKey(), null));
        cached = stored != null;
        config = new AdConfigResponse(stored != null ? stored : new JSONObject());
        version = stored != null ? stored.optInt("version") : 0;
    }

    /**
     * Starts the SDK for the host: counts the start, opens a session, has the installed apps synced
     * with each config and fetches the config.
     */
    public void init(ASNPInitConfig initConfig) {
        this.initConfig = initConfig;
        ActivityLifecycleMonitor.INSTANCE.register(context);
        if (installCache == null) {
            installCache = new InstallCacheManager(context, initConfig.getAppId());
            installCache.register();
        }
        initCount = SpUtils.getInt(context, SpUtils.getBasicSpFile(), "initCount", 0) + 1;
        SpUtils.putInt(context, SpUtils.getBasicSpFile(), "initCount", initCount);
        initTime = System.currentTimeMillis();
        sessionId = UUID.randomUUID().toString();
        refresh();
    }

    /** Fetches the config in the background and tells the listeners. */
    public void refresh() {
        ScopeThreadPoolManager.getInstance().getGlobalInstance(context).executeRequestAsyncTask(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        });
    }

    private void fetch() {
        ConfigStatus status = ConfigStatus.EXPIRED;
        try {
            JSONObject request = new JSONObject();
            request.put("appId", initConfig != null ? initConfig.getAppId() : "");
            request.put("sdkVersion", SdkEnvironment.getSdkVersionName());
            request.put("version", version);
            String url = config.getUpdateUrl();
            JSONObject answer = new JSONObject(AdnHttp.post(url == null || url.isEmpty() ? AdnHttp.CONFIG_URL : url, request.toString()));
            config.mergeFrom(new AdConfigResponse(answer));
            version = answer.optInt("version", version);
            JsonUtil.putObject(config.mJsonObject, "version", version);
            SpUtils.putString(context, SpUtils.getBasicSpFile(), SpUtils.getConfigKey(), config.mJsonObject.toString());
            status = ConfigStatus.VALID;
            cached = true;
        } catch (Exception e) {
            SDKLog.stack(e);
        }
        for (ConfigCallback listener : listeners) {
            listener.onConfigLoaded(getConfig(true), status, status == ConfigStatus.EXPIRED);
        }
    }

    public void addListener(ConfigCallback listener) {
        listeners.add(listener);
    }

    /** A cache listener hears of the kept config at once, when there is one. */
    public void addCacheListener(CacheListener listener) {
        cacheListeners.add(listener);
        if (cached) {
            listener.onConfigUpdated(getConfig(true));
        }
    }

    public AdConfigResponse getConfig() {
        return getConfig(false);
    }

    /** The config itself, or with copy its deep copy. */
    public AdConfigResponse getConfig(boolean copy) {
        return copy ? config.deepCopy() : config;
    }

    /** Merges placement settings that an ad response brought. */
    public void updateSpaceConfig(AdConfigResponse spaceConfig) {
        if (spaceConfig != null) {
            config.mergeFrom(spaceConfig);
        }
    }

    public ASNPInitConfig getInitConfig() {
        return initConfig;
    }

    public AdMetaData getAdMetaData() {
        return adMetaData;
    }

    public void setAdMetaData(AdMetaData adMetaData) {
        this.adMetaData = adMetaData;
    }

    public int getVersion() {
        return version;
    }

    public int getInitCount() {
        return initCount;
    }

    public long getInitTime() {
        return initTime;
    }

    public String getSessionId() {
        return sessionId;
    }
}
