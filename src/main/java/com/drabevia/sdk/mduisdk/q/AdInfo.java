/*
 * A serializable record of one ad task's fields, filled through setters and read back through
 * getters, typically after parsing a server response. Nearly every getter returns the stored field
 * as is. The exceptions are getLastTag, which derives a value from the comma-separated tags, and
 * status, which starts as "0" instead of null. There is no required call order; any field never
 * set keeps its Java default (null, 0, 0.0 or false).
 */
package com.drabevia.sdk.mduisdk.q;

import android.text.TextUtils;

import java.io.Serializable;

public class AdInfo implements Serializable{
    private int rank;
    private String appId;
    private String tip;
    private String detailUrl;
    private int duration;
    private String name;
    private String label;
    private String guide;
    private String desc;
    private String url;
    private String price;
    private int points;
    private String icon;
    /**
     * Defaults to "0", so getStatus returns "0" on an object whose setStatus was never called,
     * while the other String fields return null in that case.
     */
    private String status="0";
    private String category;
    private double ratio;
    /**
     * Comma-separated list, stored whole by setTags and only read through getLastTag.
     */
    private String tags;
    private String subtitle;
    private String finishTip;
    private String extra;
    private String shareText;
    /**
     * Defaults to false until setEnabled is called.
     */
    private boolean enabled;
    private String id;
    private String packageName;
    private String downloadLink;
    private String type;

    public String getUrl(){
        return url;
    }

    public String getCategory(){
        return category;
    }

    public String getIcon(){
        return icon;
    }

    public String getStatus(){
        return status;
    }

    public String getPrice(){
        return price;
    }

    public int getPoints(){
        return points;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getTip(){
        return tip;
    }

    /**
     * Returns the segment after the last comma, for example "a,b,c" gives "c". String.split drops
     * trailing empty segments, so "a,b," gives "b". A tags value of only commas, such as ",",
     * splits into an empty array and is returned unchanged. A null or empty tags value skips the
     * split and is returned as is.
     */
    public String getLastTag() {
        if(!TextUtils.isEmpty(tags)){
            String[] split = tags.split(",");
            if(split != null && split.length > 0){
                return split[split.length - 1];
            }
        }
        return tags;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public String getDesc() {
        return desc;
    }

    public String getGuide() {
        return guide;
    }

    public String getLabel() {
        return label;
    }

    public String getShareText() {
        return shareText;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getDuration() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public String getFinishTip() {
        return finishTip;
    }

    public String getAppId() {
        return appId;
    }

    public void setWeight(double weight){
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setScore(double score){
    }

    public void setDiscount(double discount){
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    public void setDetailUrl(String detailUrl){
        this.detailUrl = detailUrl;
    }

    public void setTip(String tip){
        this.tip = tip;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSummary(String summary){
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setRemark(String remark){
    }

    public void setNote(String note){
    }

    public void setHint(String hint){
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFinishTip(String finishTip) {
        this.finishTip = finishTip;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSort(int sort){
    }

    public void setPoints(int points){
        this.points = points;
    }

    public void setLevel(int level){
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPrice(String price){
        this.price = price;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public void setCategory(String category){
        this.category = category;
    }

    public void setIcon(String icon){
        this.icon = icon;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public double getRatio() {
        return ratio;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    /** "http" for a web task, else an app task. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
