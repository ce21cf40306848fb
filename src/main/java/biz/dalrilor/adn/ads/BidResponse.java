/*
 * Holds one bid response whose fields are mapped by annotation to keys of the JSON object. The
 * constructor stamps a parse time, which turns the relative "exp" value into an absolute expiry.
 * An event key is derived lazily by hashing the raw "event" array and is cached on the instance.
 * MutableBidResponse wraps static setters that change bindId, category, events, notify and
 * nativeAd after construction. childAds nests further responses of the same type.
 */
package biz.dalrilor.adn.ads;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xyz.calretra.common.v2.encrypt.impl.MD5Util;
import xyz.calretra.common.v2.model.annotation.JsonParseNode;
import xyz.calretra.common.v2.tool.json.JsonUtil;

public class BidResponse extends JsonModel implements TimedItem {

    @JsonParseNode(key = "renderType")
    private int renderType;

    @JsonParseNode(key = "bid")
    private BidInfo bid;
    @JsonParseNode(key = "report")
    private AdRequestData report;


    /**
     * Treated as an offset from parseTime rather than an absolute time; getExpireTime adds the
     * two.
     */
    @JsonParseNode(key = "exp")
    private long expireTime;


    @JsonParseNode(key = "creative")
    private CreativeInfo creative;


    @JsonParseNode(key = "event")
    private List<TrackEvent> events;

    /**
     * Filled lazily by getEventKey. It is public, so a caller can also preset it, and a non-empty
     * preset value is returned as is.
     */
    public String eventKey;// 事件配置的缓存key

    @JsonParseNode(key = "rw")
    private RewardInfo rewardInfo;

    @JsonParseNode(key = "orderId")
    private String orderId;

    @JsonParseNode(key = "bidId")
    private String bidId;

    @JsonParseNode(key = "native")
    private NativeAdData nativeAd;

    @JsonParseNode(key = "parseTime")
    private long parseTime = 0;
    @JsonParseNode(key = "cur")
    private String currency;

    @JsonParseNode(key = "reqId")
    private String reqId;
    @JsonParseNode(key = "bindId")
    private String bindId;

    @JsonParseNode(key = "category")
    private String category;

    @JsonParseNode(key = "notify")
    private NotifyInfo notify;

    /**
     * Each child is itself a BidResponse, so it has its own expiry and event key.
     */
    @JsonParseNode(key = "childAds")
    private List<BidResponse> childAds;


    @JsonParseNode(key = "dspId")
    private String dspId;

    @JsonParseNode(key = "pluginExt")
    private String pluginExt;

    @JsonParseNode(key = "mcb")
    private CallbackConfig callbackConfig;

    @JsonParseNode(key = "dspPluginTag")
    private String dspPluginTag;

    public BidResponse(JSONObject object) {
        super(object);
        // Assigned after super(object) returns, so this timestamp replaces whatever the field held
        // at that point.
        parseTime = System.currentTimeMillis();
    }


    /**
     * Uses the string form of the raw "event" array, so responses with identical arrays share a
     * key. With no JSON object or no array, the fixed text "DEFAULT_EVENT" is hashed, so all such
     * responses share one key.
     */
    public final String computeEventKey() {
        String key = null;
        if (mJsonObject != null) {
            JSONArray events = JsonUtil.getJSONArray(mJsonObject, "event");
            if (events != null) {
                key = events.toString();
            }
        }

        return MD5Util.md5(key != null ? key : "DEFAULT_EVENT");
    }

    /**
     * 获取事件关键字
     */
    public String getEventKey() {
        // A null or empty cached key triggers the hash; the result is stored so later calls skip
        // it.
        if (TextUtils.isEmpty(eventKey)) {
            eventKey = computeEventKey();
        }
        return eventKey;
    }

    public String getBidId() {
        return bidId;
    }

    public BidInfo getBid() {
        return bid;
    }

    public String getBindId() {
        return bindId;
    }

    public String getCategory() {
        return category;
    }

    public List<BidResponse> getChildAds() {
        return childAds;
    }

    public CreativeInfo getCreative() {
        return creative;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     *
     * DSP 的ID
     *
     * */
    public String getDspId() {
        return dspId;
    }

    public String getDspPluginTag() {
        return dspPluginTag;
    }

    public List<TrackEvent> getEvents() {
        return events;
    }

    /**
     * 无效时间点
     */
    public long getExpireTime() {
        // For example, with parseTime 1000000 and exp 60000 this returns 1060000. With exp 0 the
        // response expires at the moment it was parsed.
        return expireTime + parseTime;
    }

    public CallbackConfig getCallbackConfig() {
        return callbackConfig;
    }

    public NativeAdData getNativeAd() {
        return nativeAd;
    }

    public NotifyInfo getNotify() {
        return notify;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPluginExt() {
        return pluginExt;
    }

    public AdRequestData getReport() {
        return report;
    }

    public String getReqId() {
        return reqId;
    }

    public RewardInfo getRewardInfo() {
        return rewardInfo;
    }

    public boolean hasNativeAd() {
        // A null items list or an empty one counts as having no native ad.
        return nativeAd != null && nativeAd.getItems() != null && !nativeAd.getItems().isEmpty();
    }

    /**
     *
     * add same func if you want to add other mutable feild
     *
     * */
    public static class MutableBidResponse extends BidResponse {

        public MutableBidResponse(JSONObject object) {
            super(object);
        }

        /**
         * Sets both fields through the static setters below; either value may be null.
         */
        public void setBindIdAndCategory(String bindId, String category){
            setBindId(this, bindId);
            setCategory(this,category);
        }

        public void setEventList(List<TrackEvent> eventList) {
            setEvents(this, eventList);
        }

        public void setNotifyInfo(NotifyInfo notifyInfo) {
            setNotify(this, notifyInfo);
        }

        public void setNativeAdData(NativeAdData data) {
            setNativeAd(this, data);
        }

    }


    /**
     * These setters write private fields directly and return the value they set. setEvents takes a
     * raw List, so element types are not checked.
     */
    public static List setEvents(BidResponse response, List list) {
        response.events = list;
        return list;
    }

    public static String setCategory(BidResponse response,String s) {
        response.category = s;
        return s;
    }

    public static NotifyInfo setNotify(BidResponse response, NotifyInfo info) {
        response.notify = info;
        return info;
    }

    public static String setBindId(BidResponse response,String s){
        response.bindId = s;
        return s;
    }

    public static NativeAdData setNativeAd(BidResponse response,NativeAdData nativeAdData) {
        response.nativeAd = nativeAdData;
        return nativeAdData;
    }


}
