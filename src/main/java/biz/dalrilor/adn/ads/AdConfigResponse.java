/*
 * Holds the SDK configuration as typed sections, each filled from one JSON key, alongside the
 * inherited raw JSON they came from. mergeFrom overlays every non-null annotated section of
 * another instance onto this one and rebuilds the raw JSON key by key. It then marks the model
 * dirty, so the next deepCopy rebuilds its cached copy from the merged JSON. Both methods are
 * synchronized on the instance, so a copy is never built while a merge is half done. The string
 * getters return "" when their section is absent.
 */
package biz.dalrilor.adn.ads;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

import xyz.calretra.common.v2.log.SDKLog;
import xyz.calretra.common.v2.model.IDeepCopyModel;
import xyz.calretra.common.v2.model.annotation.JsonParseNode;
import xyz.calretra.common.v2.tool.collection.CollectionFetch;
import xyz.calretra.common.v2.tool.collection.ICollectionFetchCompare;
import xyz.calretra.common.v2.tool.json.JsonUtil;
import xyz.calretra.common.v2.tool.reflect.ReflectUtil;

/**
 * Parsed SDK configuration model.
 */
public class AdConfigResponse extends BaseJsonModel implements IDeepCopyModel {

    @JsonParseNode(key = "requestUrl")
    private RequestUrlConfig requestUrlConfig;
    @JsonParseNode(key = "statistics")
    private StatisticsConfig statisticsConfig;
    @JsonParseNode(key = "update")
    private UpdateConfig updateConfig;
    @JsonParseNode(key = "ext")
    private ExtConfig extConfig;
    @JsonParseNode(key = "logStrategy")
    private LogStrategy logStrategy;
    @JsonParseNode(key = "betaPlan")
    private BetaPlan betaPlan;
    @JsonParseNode(key = "spaceStrategy")
    private List<SpaceStrategy> spaceStrategies;
    @JsonParseNode(key = "spaceLoad")
    private List<SpaceLoadConfig> spaceLoadConfigs;

    /**
     * Set by mergeFrom and cleared by deepCopy; true means deepCopyCache no longer reflects the
     * current JSON.
     */
    public boolean dirty = false;

    // deep-copy cache
    public AdConfigResponse deepCopyCache;

    /**
     * Creates config model from root JSON payload.
     */
    public AdConfigResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Merges another config model into current model (@JsonParseNode fields only).
     */
    public synchronized AdConfigResponse mergeFrom(AdConfigResponse another) {
        // The merged JSON starts empty and receives only annotated keys, so any other key in the
        // current JSON is dropped by a merge.
        JSONObject targetJSON = JsonUtil.emptyJSONObject();
        List<Field> fields = ReflectUtil.getAllFields(this.getClass());
        // With no fields found, nothing is merged and dirty stays unchanged.
        if (fields.isEmpty()) {
            return this;
        }

        try {
            for (Field field : fields) {
                JsonParseNode jsonParseNode = field.getAnnotation(JsonParseNode.class);
                if (jsonParseNode == null) {
                    continue;
                }
                String key = jsonParseNode.key();
                // The current value is copied first so a key that the other model leaves null
                // keeps this model's value.
                Object localData = JsonUtil.getObject(mJsonObject, key);
                JsonUtil.putObject(targetJSON, key, localData);

                // Only non-null sections overwrite. For example, if another has statistics but no
                // update section, the result keeps this update section and takes another's
                // statistics.
                Object anoData = ReflectUtil.getFieldValue(another, field);
                if (anoData != null) {
                    ReflectUtil.setFieldValue(this, field, anoData);
                    // The JSON value is copied from the other model's raw JSON rather than
                    // serialised from the field, so field and JSON stay in step only if the other
                    // model's were.
                    JsonUtil.putObject(targetJSON, key, JsonUtil.getObject(another.mJsonObject, key));
                }
            }

            // The JSON is swapped only after the loop; if a step throws, fields already copied
            // stay replaced while the JSON and dirty flag are left as they were.
            mJsonObject = targetJSON;

            // mark deep-copy cache as stale
            dirty = true;

        } catch (Throwable e) {
            // Errors are logged, and the partly merged instance is still returned.
            SDKLog.stack(e);
        }

        return this;
    }

    public LogStrategy getLogStrategy() {
        return logStrategy;
    }

    public BetaPlan getBetaPlan() {
        return betaPlan;
    }

    public ExtConfig getExtConfig() {
        return extConfig;
    }

    public RequestUrlConfig getRequestUrlConfig() {
        return requestUrlConfig;
    }

    public String getRequestUrl() {
        // Returns "" rather than null when the section is missing, as the other string getters do.
        return requestUrlConfig != null? requestUrlConfig.getUrl() : "";
    }

    public StatisticsConfig getStatisticsConfig() {
        return statisticsConfig;
    }

    public String getStatisticsName() {
        return statisticsConfig != null? statisticsConfig.getName() : "";
    }

    public List<SpaceStrategy> getSpaceStrategies() {
        return spaceStrategies;
    }

    public List<SpaceLoadConfig> getSpaceLoadConfigs() {
        return spaceLoadConfigs;
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    public String getUpdateUrl() {
        return updateConfig != null? updateConfig.getUrl() : "";
    }

    @Override
    public synchronized AdConfigResponse deepCopy() {
        // The copy is built from the raw JSON, not the fields, and the same cached instance is
        // handed to every caller until the next merge.
        if (deepCopyCache == null || dirty) {
            this.dirty = false;
            deepCopyCache = new AdConfigResponse(mJsonObject);
        }
        return deepCopyCache;
    }

    public String getSpaceStrategyValue(String spaceId) {
        if (spaceStrategies == null || spaceStrategies.isEmpty()) {
            return "";
        }

        SpaceStrategy ssConfig = CollectionFetch.fetchFirstFromList(spaceStrategies,
                spaceId,
                new ICollectionFetchCompare<SpaceStrategy, String>() {
                    @Override
                    public boolean fetch(SpaceStrategy ssConfig, String spaceId) {
                        // Null entries never match, and the first entry whose space id equals the
                        // argument wins.
                        return ssConfig != null
                                && spaceId.equals(ssConfig.getSpaceId());
                    }
                });
        // Returns "" both when the list is empty or null and when no entry matches.
        if (ssConfig != null) {
            return ssConfig.getValue();
        }
        return "";
    }
}
