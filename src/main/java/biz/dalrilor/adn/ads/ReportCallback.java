package biz.dalrilor.adn.ads;

/** Hears the result of a report: a value, a code and a message. */
public interface ReportCallback<T> {
    void onResult(T result, Integer code, String message);
}
