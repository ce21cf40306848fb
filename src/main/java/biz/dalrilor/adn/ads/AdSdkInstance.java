package biz.dalrilor.adn.ads;

/** The SDK's reporting side for one app key: load events and statistics. */
public interface AdSdkInstance extends AdEventReporter, StatisticsManager {
}
