package biz.dalrilor.adn.ads;

/** A loaded ad that the app shows itself. */
public interface BaseAd extends AdItem {
}
