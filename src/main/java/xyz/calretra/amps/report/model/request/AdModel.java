package xyz.calretra.amps.report.model.request;

/** The ad request an event concerns: its ad type, how many ads it asked for and its time-out. */
public class AdModel {
    private final String adType;
    private final String quantity;
    private final String adTimeOut;
    private String loadType;
    private String maxWaitTime;
    private String floorPrice;

    public AdModel(String adType, String quantity, String adTimeOut) {
        this.adType = adType;
        this.quantity = quantity;
        this.adTimeOut = adTimeOut;
    }

    public String getAdType() {
        return adType;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getAdTimeOut() {
        return adTimeOut;
    }

    public String getLoadType() {
        return loadType;
    }

    public String getMaxWaitTime() {
        return maxWaitTime;
    }

    public String getFloorPrice() {
        return floorPrice;
    }
}
