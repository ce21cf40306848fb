package biz.dalrilor.adn.ads;

import xyz.calretra.common.analyse.model.IStringEventEnum;

/** The load events of an ad request. */
public enum EventCode implements IStringEventEnum {
    EVENT_REPORT_LOAD_CODE("load"),
    EVENT_REPORT_REQUEST_SUCCESS_CODE("request_success"),
    EVENT_REPORT_REQUEST_FAIL_CODE("request_fail"),
    EVENT_REPORT_REQUEST_RECEIVE_CODE("request_receive");

    private final String eventName;

    EventCode(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String getEventName() {
        return eventName;
    }
}
