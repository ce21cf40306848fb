package xyz.calretra.amps.adapter.ks.model;

/**
 * A server-side bid: the token the network loads with, its price, and where a win is announced.
 */
public class BidResponseModel {
    private String bidResponse;
    private int ecpm;
    private String winNoticeUrl;

    public String getBidResponse() {
        return bidResponse;
    }

    public int getEcpm() {
        return ecpm;
    }

    public String getWinNoticeUrl() {
        return winNoticeUrl;
    }
}
