package xyz.calretra.amps.report.model.request;

import java.util.List;
import java.util.UUID;

/** One reported event: its id and time, its error, and the ad source and mediation space it concerns. */
public class EventModel {
    private final String eventId = UUID.randomUUID().toString();
    private String entryPrice;
    private String isPeak;
    private String requestId;
    private String peakSpaceId;
    private String isNativeCarousel;
    private String requestUuid;
    private String isClickOptimized;
    private String clickOptType;
    private String logTime = String.valueOf(System.currentTimeMillis());
    private String errorCode;
    private String errorInfo;
    private String roundTripTime;
    private String adSourceAppId;
    private String adSourceSpaceId;
    private String adSourceId;
    private String ecpm;
    private String firstOrderPrice;
    private String secondOrderPrice;
    private String biddingType;
    private String isHitAuction;
    private String isLastLook;
    private String adsCustomData;
    private String noticePrice;
    private String lossReason;
    private String realPrice;
    private String bidSeatId;
    private String bidSpaceId;
    private String minor;
    private String mediationSpaceId;
    private String sessionId;
    private String mdCustomData;
    private List<HookAdInfoModel> adInfoList;

    public String getEventId() {
        return eventId;
    }

    public String getEntryPrice() {
        return entryPrice;
    }

    public String getIsPeak() {
        return isPeak;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getPeakSpaceId() {
        return peakSpaceId;
    }

    public String getIsNativeCarousel() {
        return isNativeCarousel;
    }

    public String getRequestUuid() {
        return requestUuid;
    }

    public String getIsClickOptimized() {
        return isClickOptimized;
    }

    public String getClickOptType() {
        return clickOptType;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getRoundTripTime() {
        return roundTripTime;
    }

    public void setRoundTripTime(String roundTripTime) {
        this.roundTripTime = roundTripTime;
    }

    public String getAdSourceAppId() {
        return adSourceAppId;
    }

    public void setAdSourceAppId(String adSourceAppId) {
        this.adSourceAppId = adSourceAppId;
    }

    public String getAdSourceSpaceId() {
        return adSourceSpaceId;
    }

    public void setAdSourceSpaceId(String adSourceSpaceId) {
        this.adSourceSpaceId = adSourceSpaceId;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    public String getEcpm() {
        return ecpm;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public String getFirstOrderPrice() {
        return firstOrderPrice;
    }

    public String getSecondOrderPrice() {
        return secondOrderPrice;
    }

    public String getBiddingType() {
        return biddingType;
    }

    public void setBiddingType(String biddingType) {
        this.biddingType = biddingType;
    }

    public String getIsHitAuction() {
        return isHitAuction;
    }

    public String getIsLastLook() {
        return isLastLook;
    }

    public String getAdsCustomData() {
        return adsCustomData;
    }

    public String getNoticePrice() {
        return noticePrice;
    }

    public String getLossReason() {
        return lossReason;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public String getBidSeatId() {
        return bidSeatId;
    }

    public String getBidSpaceId() {
        return bidSpaceId;
    }

    public String getMinor() {
        return minor;
    }

    public String getMediationSpaceId() {
        return mediationSpaceId;
    }

    public void setMediationSpaceId(String mediationSpaceId) {
        this.mediationSpaceId = mediationSpaceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMdCustomData() {
        return mdCustomData;
    }

    public void setMdCustomData(String mdCustomData) {
        this.mdCustomData = mdCustomData;
    }

    public List<HookAdInfoModel> getAdInfoList() {
        return adInfoList;
    }

    public void setAdInfoList(List<HookAdInfoModel> adInfoList) {
        this.adInfoList = adInfoList;
    }
}
