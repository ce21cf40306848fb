package xyz.calretra.amps.model.config.response;

/**
 * Where and how often the server-verified reward is asked for.
 */
public class RewardCallbackModel {
    private String url;
    private int maxRetryCount;
    private int retryIntervalMs;

    public String getUrl() {
        return url;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public int getRetryIntervalMs() {
        return retryIntervalMs;
    }
}
