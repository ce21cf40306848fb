package biz.dalrilor.adn.ads;

/** A view that renders an ad and can be torn down. */
public interface AdRenderer {
    void adDestroy();
}
