package biz.dalrilor.adn.ads;

/** Takes the object that video events come from. */
public interface EventSource<T> {
    void onVideoEvent(T source);
}
