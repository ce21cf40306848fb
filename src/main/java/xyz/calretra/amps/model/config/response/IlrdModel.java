package xyz.calretra.amps.model.config.response;

/**
 * Impression-level revenue data of the winning ad source, sent with the reward verification.
 */
public class IlrdModel {
    private String seatId;
    private String seatSpaceId;
    private int ecpm;
    private int isAuction;
    private String spaceId;
    private String adType;
    private String networkType;
    private String customData;

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

    public void setSeatSpaceId(String seatSpaceId) {
        this.seatSpaceId = seatSpaceId;
    }

    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    public void setIsAuction(int isAuction) {
        this.isAuction = isAuction;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }
}
