/*
 * Tracks ids for one config key and links that key's ad configuration to its beta-test instance.
 * `addId` and `toJsonArray` share a set under one lock, so ids can be added and serialized from
 * different threads. `register` attaches a listener to the config instance for the key; each time
 * a valid configuration loads, the listener passes the response's beta plan (SDK version, beta id,
 * whitelist) to the beta-test instance for the same key.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

import xyz.calretra.common.v2.beta.BetaTestManager;
import xyz.calretra.common.v2.beta.IBetaTest;
import xyz.calretra.common.v2.tool.json.JsonUtil;

public class BetaTestConfig implements BetaTestProvider {
    public static final List<String> knownHashes = new ArrayList<>();
    public final Context appContext;
    public final ConfigInstance configRepo;
    public final ConfigCallback listener;
    /**
     * A set, so adding the same id twice keeps one copy; all access locks on the set itself.
     */
    public final Set<String> pendingIds = new HashSet<>();

    public BetaTestConfig(Context context, String configKey) {
        this.appContext = context.getApplicationContext();
        this.configRepo = ConfigInstanceManager.getInstance().getSingleInstance(appContext, configKey);
        this.listener = new BetaTestListener(configKey);
    }

    @Override
    public void addId(String id) {
        synchronized (this.pendingIds) {
            this.pendingIds.add(id);
        }
    }

    @Override
    public JSONArray toJsonArray() {
        JSONArray ids;
        synchronized (this.pendingIds) {
            // The array is built while the lock is held, so it is a snapshot of the set; with no
            // ids added the result is an empty array, never null.
            ids = JsonUtil.emptyJSONArray();
            if (!this.pendingIds.isEmpty()) {
                Iterator<String> it = this.pendingIds.iterator();
                while (it.hasNext()) {
                    ids.put(it.next());
                }
            }
        }
        return ids;
    }

    /**
     * Static accessor that the inner listener uses to reach the application context.
     */
    public static Context getAppContext(BetaTestConfig betaTestConfig) {
        return betaTestConfig.appContext;
    }

    @Override
    public void register() {
        ConfigInstance configInstance = this.configRepo;
        // With no config instance for the key, registration quietly does nothing and beta settings
        // are never applied.
        if (configInstance != null) {
            configInstance.addListener(this.listener);
        }
    }

    public class BetaTestListener implements ConfigCallback {
        public final String bizKey;

        public BetaTestListener(String bizKey) {
            this.bizKey = bizKey;
        }

        @Override
        public void onConfigLoaded(AdConfigResponse adConfigResponse, ConfigInstance.ConfigStatus configStatus, boolean shouldCacheStale) {
            // Responses that are null or not in VALID status are ignored, so the beta instance
            // keeps its earlier settings.
            if (adConfigResponse == null || !ConfigInstance.ConfigStatus.VALID.equals(configStatus)) {
                return;
            }
            IBetaTest singleInstance = BetaTestManager.getInstance().getSingleInstance(BetaTestConfig.getAppContext(BetaTestConfig.this), this.bizKey);
            ConfigData betaPlan = adConfigResponse.getBetaPlan();
            if (betaPlan != null) {
                List<String> whiteList = betaPlan.getWhiteList();
                // The whitelist is copied into a new list; a null or empty whitelist becomes an
                // empty list, so the beta instance always gets a non-null list.
                ArrayList whiteListCopy = whiteList != null && !whiteList.isEmpty() ? new ArrayList(whiteList) : new ArrayList();
                singleInstance.initBetaConfig(SdkEnvironment.getSdkVersionName(), betaPlan.getBetaId(), whiteListCopy);
            }
        }
    }

    static {
        knownHashes.add("4dcfae5406670c0ebd29c13c287229d7");
        knownHashes.add("53a2b9193d216105f745436e89042415");
        knownHashes.add("f32690a47b3c5ba57ce3f3aaa3c104db");
    }
}
