package biz.dalrilor.adn.ads;

/** An ad shown as a card in an express container. */
public interface AdCard {
}
