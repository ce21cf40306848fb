package xyz.calretra.amps.model.config.response;

/**
 * How many ads of one seat the peak server wants kept ready.
 */
public class EstimatePeakAdSourceModel {
    private String seatId;
    private int cacheCount;

    public String getSeatId() {
        return seatId;
    }

    public int getCacheCount() {
        return cacheCount;
    }
}
