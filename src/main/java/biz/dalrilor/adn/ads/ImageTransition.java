package biz.dalrilor.adn.ads;

/** How a loaded image enters its view; null for none. */
public interface ImageTransition {
}
