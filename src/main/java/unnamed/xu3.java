package unnamed;

/** A named marker object, as x11 makes its REMOVED_TASK and CLOSED_EMPTY symbols. */
public final class xu3 {
    public final String symbol;

    public xu3(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
