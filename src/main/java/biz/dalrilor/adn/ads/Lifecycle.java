package biz.dalrilor.adn.ads;

/** Follows the host's resume and pause. */
public interface Lifecycle {
    void resume();

    void pause();
}
