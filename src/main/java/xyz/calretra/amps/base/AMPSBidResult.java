package xyz.calretra.amps.base;

/**
 * The outcome of an auction as told to each bidder: the winning price and seat.
 */
public class AMPSBidResult {
    private final int winEcpm;
    private final String winSeatId;

    public AMPSBidResult(int winEcpm, String winSeatId) {
        this.winEcpm = winEcpm;
        this.winSeatId = winSeatId;
    }

    public int getWinEcpm() {
        return winEcpm;
    }

    public String getWinSeatId() {
        return winSeatId;
    }
}
