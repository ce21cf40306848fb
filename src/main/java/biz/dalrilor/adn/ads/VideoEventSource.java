package biz.dalrilor.adn.ads;

/** Something whose video events a VideoListener can hear. */
public interface VideoEventSource {
    void dispatchEvent(VideoListener listener);
}
