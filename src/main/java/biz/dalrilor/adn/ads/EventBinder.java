package biz.dalrilor.adn.ads;

/** Binds to a controller C whose events E it takes with data D. */
public interface EventBinder<C, D, E> {
    void bindController(C controller);

    void reset();
}
