package biz.dalrilor.adn.ads;

/** Hears interactions with an express container. */
public interface ExpressInteractionListener {
}
