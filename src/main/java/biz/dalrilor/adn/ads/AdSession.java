package biz.dalrilor.adn.ads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The request that each ad position of a slot last showed. */
public class AdSession {
    private final Map<String, String> requests = new ConcurrentHashMap<>();

    public void recordRequest(String posId, String reqId) {
        if (posId != null && reqId != null) {
            requests.put(posId, reqId);
        }
    }

    public String getRequestId(String posId) {
        return requests.get(posId);
    }
}
