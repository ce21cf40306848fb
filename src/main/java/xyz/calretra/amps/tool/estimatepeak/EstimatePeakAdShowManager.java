package xyz.calretra.amps.tool.estimatepeak;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps when each space last showed a full-screen ad, so that the estimate-peak cache can tell
 * how long the user has been watching ads.
 */
public class EstimatePeakAdShowManager {
    private static final EstimatePeakAdShowManager INSTANCE = new EstimatePeakAdShowManager();
    private final Map<String, Long> lastShows = new ConcurrentHashMap<>();

    public static EstimatePeakAdShowManager getInstance() {
        return INSTANCE;
    }

    public void removeNativeView(boolean isReward) {
    }

    public void onRewardAdShow(String spaceId) {
        lastShows.put(spaceId, System.currentTimeMillis());
    }

    public void onRewardNativeAdShow(String spaceId) {
        lastShows.put(spaceId, System.currentTimeMillis());
    }

    public void onInterstitialAdShow(String spaceId) {
        lastShows.put(spaceId, System.currentTimeMillis());
    }

    public void onInterstitialNativeAdShow(String spaceId) {
        lastShows.put(spaceId, System.currentTimeMillis());
    }

    public long getLastShowTime(String spaceId) {
        Long time = lastShows.get(spaceId);
        return time == null ? 0 : time;
    }
}
