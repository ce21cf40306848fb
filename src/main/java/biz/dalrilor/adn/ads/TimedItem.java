package biz.dalrilor.adn.ads;

/** Something that stops being valid at a time. */
public interface TimedItem {
    long getExpireTime();
}
