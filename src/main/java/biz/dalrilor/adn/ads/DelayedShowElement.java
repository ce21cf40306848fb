package biz.dalrilor.adn.ads;

/** An element shown only after a delay (0 at once, negative never). */
public interface DelayedShowElement {
    void setShowDelay(long delayMs);
}
