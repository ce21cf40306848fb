package biz.dalrilor.adn.ads;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Bids that arrived too late for their load, kept for the next load of the placement until they expire. */
public class ResponseCache {
    private final List<AdResponseItem> items = new ArrayList<>();

    public synchronized void saveResponse(String spaceId, AdResponse response) {
        if (response == null || response.getBidResponses() == null) {
            return;
        }
        for (BidResponse bid : response.getBidResponses()) {
            if (bid.mJsonObject != null) {
                items.add(new AdResponseItem(bid.mJsonObject.toString(), bid.getExpireTime()));
            }
        }
    }

    /** Takes out up to the config's ad count of unexpired items; expired ones are dropped. */
    public synchronized List<AdResponseItem> fetchCachedItems(AdConfigBase config) {
        int count = config != null ? Math.max(1, config.getAdCount()) : 1;
        long now = System.currentTimeMillis();
        List<AdResponseItem> taken = new ArrayList<>();
        for (Iterator<AdResponseItem> it = items.iterator(); it.hasNext(); ) {
            AdResponseItem item = it.next();
            it.remove();
            if (item.getExpireTime() > now) {
                taken.add(item);
                if (taken.size() >= count) {
                    break;
                }
            }
        }
        return taken;
    }

    /** Puts items taken out but not used back in front. */
    public synchronized void restoreItems(List<AdResponseItem> restored) {
        if (restored != null) {
            items.addAll(0, restored);
        }
    }
}
