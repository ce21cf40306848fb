package biz.dalrilor.adn.ads;

/** An event of an ad or its video, by code. */
public interface PlayEvent {
    int getEventCode();
}
