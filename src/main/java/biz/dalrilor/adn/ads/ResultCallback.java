package biz.dalrilor.adn.ads;

/** Hears a result: a value, a code and a message. */
public interface ResultCallback<T> {
    void onResult(T result, int code, String message);
}
