package biz.dalrilor.adn.ads;

/** Something that listens to the SDK config once registered. */
public interface ConfigSubscriber {
    void register();
}
