package biz.dalrilor.adn.ads;

/** A CacheListener under the name ConfigObserver's listeners use. */
public interface ConfigUpdateListener extends CacheListener {
}
