package biz.dalrilor.adn.ads;

/** An element that takes the express root's events, such as "__PERIOD_TIME__" each second. */
public interface EventDataReceiver {
    void onEventData(String action, String json);
}
