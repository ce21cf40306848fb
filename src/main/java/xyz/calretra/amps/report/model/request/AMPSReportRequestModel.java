package xyz.calretra.amps.report.model.request;

/** One event report: the event and the ad request it concerns. */
public class AMPSReportRequestModel {
    private final EventModel eventModel;
    private final AdModel ad;

    public AMPSReportRequestModel(EventModel eventModel, AdModel ad) {
        this.eventModel = eventModel;
        this.ad = ad;
    }

    public EventModel getEventModel() {
        return eventModel;
    }

    public AdModel getAd() {
        return ad;
    }
}
