/*
 * Carries the parameters of one outside-link task and turns them into the JSON string another
 * component reads. The public fields are assigned directly, and the private identity and order
 * fields are set through setters. toJson writes every field under a wire key, several of which
 * differ from the Java name, and replaces each null String with "" so every key is always present.
 * toString gives a shorter log form that leaves out the private fields and some public ones.
 */
package com.drabevia.sdk.mduisdk.q;

import java.io.Serializable;

import org.json.JSONObject;

public class OutsideLinkInfo implements Serializable {
    public String url;
    public String taskId;
    public int pageNum;
    public boolean needScroll;
    public int time;
    public String price;
    public int urlMonitor;
    /**
     * Serialized by toJson under the key "guide", not "desc".
     */
    public String desc;
    public String taskType;

    public int dialogSwitch;
    public String dialogMsg;
    public int bottomTipSwitch;
    public String bottomTipMsg;
    /**
     * Serialized by toJson under the key "name".
     */
    public String title;

    public boolean checkDomain;//是否判断域名题
    public int domainNumber;//跳转域名个数
    public String domainToast;//跳转域名错误Toast
    public String domainBottomTip;//域名正确单条激励
    public int domainDuration;//域名等待
    //广告商提供域名关键词，用逗号隔开
    public String filterDomain;
    public String adSence;
    public String adSource;

    public int needClickTimes;

    public boolean hideTip;//隐藏右下角提示
    public String monitorUrl;//监控url
    public boolean needFinish;//是否需要告诉用户去检查任务

    /**
     * These private fields are written only through setters and are all included in toJson, but
     * only ifFinish, orderNo and sysTime can be read back.
     */
    private String fromTag;
    private String subType;
    private String orderNo;
    private int ifStart;
    private int ifFinish;
    private long sysTime;
    private String cid;
    private String cuid;
    private String imei;
    private String oaid;

    public int getIfFinish() {
        return ifFinish;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getSysTime() {
        return sysTime;
    }

    /**
     * Builds a fresh JSONObject on each call, so edits to fields between calls show up in the next
     * result. The booleans checkDomain and hideTip are written as 1 or 0, while needScroll and
     * needFinish stay JSON booleans, so a reader must expect both forms. If any put throws, the
     * stack trace is printed and "{}" is returned instead of a partial object.
     */
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Each String field uses the same pattern: null becomes "" so the key is never
            // omitted. For example, a null url is written as "url":"".
            jsonObject.put("url", url == null ? "" : url);
            jsonObject.put("taskId", taskId == null ? "" : taskId);
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("needScroll", needScroll);
            jsonObject.put("time", time);
            jsonObject.put("price", price == null ? "" : price);
            // urlMonitor is written under the snake_case key "url_monitor", unlike the camelCase
            // keys around it.
            jsonObject.put("url_monitor", urlMonitor);
            jsonObject.put("guide", desc == null ? "" : desc);
            jsonObject.put("taskType", taskType == null ? "" : taskType);


            jsonObject.put("dialog_switch", dialogSwitch);
            jsonObject.put("dialog_msg", dialogMsg == null ? "" : dialogMsg);

            jsonObject.put("bottom_tip_switch", bottomTipSwitch);
            jsonObject.put("bottom_tip_msg", bottomTipMsg == null ? "" : bottomTipMsg);

            jsonObject.put("name", title == null ? "" : title);



            // 跳转域名参数
            jsonObject.put("is_check_domain", checkDomain ? 1 : 0);
            jsonObject.put("domain_number", domainNumber);
            jsonObject.put("domain_toast", domainToast == null ? "" : domainToast);
            jsonObject.put("domain_bottom_tip", domainBottomTip == null ? "" : domainBottomTip);
            jsonObject.put("domain_duration", domainDuration);
            // The key is "filer", not "filterDomain", so a reader must use this exact spelling.
            jsonObject.put("filer", filterDomain == null ? "" : filterDomain);

            jsonObject.put("ad_sence", adSence == null ? "" : adSence);
            jsonObject.put("ad_source", adSource == null ? "" : adSource);

            jsonObject.put("need_click_times", needClickTimes);

            // Written as 1 when hideTip is true and 0 otherwise.
            jsonObject.put("isHideTip", hideTip ? 1 : 0);
            jsonObject.put("monitorUrl", monitorUrl == null ? "" : monitorUrl);

            // Unlike hideTip just above, needFinish is written as a JSON boolean.
            jsonObject.put("isNeedFinish", needFinish);

            //跳转参数
            jsonObject.put("fromTag", fromTag == null ? "" : fromTag);
            jsonObject.put("subType", subType == null ? "" : subType);
            jsonObject.put("orderNo", orderNo == null ? "" : orderNo);
            jsonObject.put("ifStart", ifStart);
            jsonObject.put("ifFinish", ifFinish);
            jsonObject.put("sysTime", sysTime);
            jsonObject.put("cid", cid == null ? "" : cid);
            jsonObject.put("cuid", cuid == null ? "" : cuid);
            jsonObject.put("imei", imei == null ? "" : imei);
            jsonObject.put("oaid", oaid == null ? "" : oaid);
            // Always true, whatever the field values.
            jsonObject.put("isNewPlatform", true);


            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the try block threw, giving callers an empty but parseable JSON
        // object.
        return "{}";
    }

    public void setIfFinish(int ifFinish) {
        this.ifFinish = ifFinish;
    }

    public void setIfStart(int ifStart) {
        this.ifStart = ifStart;
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }


    @Override
    public String toString() {
        // Intended for logs. It leaves out hideTip, monitorUrl, needFinish and every private
        // field, and several labels ("price2", "url_monito", "filterDomain") differ from the
        // toJson keys, so its output cannot stand in for toJson.
        return "OutsideLinkInfo{" +
                "url='" + url + '\'' +
                ", taskId='" + taskId + '\'' +
                ", pageNum=" + pageNum +
                ", needScroll=" + needScroll +
                ", time=" + time +
                ", price2='" + price + '\'' +
                ", url_monito=" + urlMonitor +
                ", desc='" + desc + '\'' +
                ", taskType='" + taskType + '\'' +
                ", dialog_switch=" + dialogSwitch +
                ", dialog_msg='" + dialogMsg + '\'' +
                ", bottom_tip_switch=" + bottomTipSwitch +
                ", bottom_tip_msg='" + bottomTipMsg + '\'' +
                ", title='" + title + '\'' +
                ", is_check_domain=" + checkDomain +
                ", domain_number=" + domainNumber +
                ", domain_toast='" + domainToast + '\'' +
                ", domain_bottom_tip='" + domainBottomTip + '\'' +
                ", domain_duration=" + domainDuration +
                ", filterDomain='" + filterDomain + '\'' +
                ", ad_sence='" + adSence + '\'' +
                ", ad_source='" + adSource + '\'' +
                ", need_click_times=" + needClickTimes +
                '}';
    }
}
