package biz.dalrilor.adn.ads;

/** Hears the size an image is to be loaded at. */
public interface SizeCallback {
    void onSizeReady(int width, int height);
}
