package biz.dalrilor.adn.ads;

/** Turns an object into a result. */
public interface ResultResolver<T> {
    T resolve(Object source);
}
