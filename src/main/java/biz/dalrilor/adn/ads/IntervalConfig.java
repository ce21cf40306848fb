package biz.dalrilor.adn.ads;

/** A config with a refresh interval. */
public interface IntervalConfig {
    long getIntervalMillion();
}
