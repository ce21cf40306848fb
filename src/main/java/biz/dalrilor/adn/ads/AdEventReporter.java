package biz.dalrilor.adn.ads;

/** Reports a load event of an ad request. */
public interface AdEventReporter {
    void report(EventCode code, AdEventData eventData);
}
