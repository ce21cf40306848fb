package biz.dalrilor.adn.ads;

/** Hears of the kept SDK config. */
public interface CacheListener {
    void onConfigUpdated(AdConfigResponse config);
}
