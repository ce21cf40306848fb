package xyz.calretra.amps.model.config.response;

/**
 * One ad source of a mediation space: the network seat, the network's own app and space ids, its bidding type and price.
 */
public class AdSourceModel {
    private String seatId;
    private String spaceId;
    private String appId;
    private String adType;
    private String biddingType;
    private String renderType;
    private int ecpm;
    private int reportEcpm;
    private int cachedOffersTimeout;
    private String serverUrl;

    public String getSeatId() {
        return seatId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdType() {
        return adType;
    }

    public String getBiddingType() {
        return biddingType;
    }

    public String getRenderType() {
        return renderType;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public int getEcpm() {
        return ecpm;
    }

    public int getReportEcpm() {
        return reportEcpm;
    }

    public int getCachedOffersTimeout() {
        return cachedOffersTimeout;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
