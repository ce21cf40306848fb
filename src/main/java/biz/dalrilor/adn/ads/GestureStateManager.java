package biz.dalrilor.adn.ads;

import java.util.HashMap;
import java.util.Map;

/** Counts fired gesture triggers, overall and per placement and media, to enforce their limits (0 or less: none). */
public class GestureStateManager {
    private int globalCount;
    private final Map<String, Integer> spaceCounts = new HashMap<>();

    public synchronized void record(String spaceId, String mediaId) {
        globalCount++;
        String key = spaceId + "/" + mediaId;
        Integer count = spaceCounts.get(key);
        spaceCounts.put(key, count == null ? 1 : count + 1);
    }

    public synchronized boolean isGlobalLimited(int limit) {
        return limit > 0 && globalCount >= limit;
    }

    public synchronized boolean isSpaceLimited(String spaceId, String mediaId, int limit) {
        Integer count = spaceCounts.get(spaceId + "/" + mediaId);
        return limit > 0 && count != null && count >= limit;
    }
}
