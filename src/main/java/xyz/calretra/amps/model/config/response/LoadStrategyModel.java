package xyz.calretra.amps.model.config.response;

/**
 * How a space loads: whether a punchline (share space) ad follows it.
 */
public class LoadStrategyModel {
    private int isPunchline;

    public int getIsPunchline() {
        return isPunchline;
    }
}
