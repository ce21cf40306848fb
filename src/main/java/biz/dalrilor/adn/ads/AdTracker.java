package biz.dalrilor.adn.ads;

/** Binds to a provider P and, once activated, follows its events E with data D. */
public interface AdTracker<P, D, E> {
    void activate();

    void bind(P provider);
}
