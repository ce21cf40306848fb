package biz.dalrilor.adn.ads;

/** The steps of opening an ad's deep link. */
public final class DeeplinkMonitor {
    private DeeplinkMonitor() {
    }

    public enum DeeplinkEventType {
        INVOKE_DEEPLINK, DEEPLINK_INFO_EMPTY, DEEPLINK_INVOKE_SUCCESS, DEEPLINK_INVOKE_FAILED,
        DEEPLINK_INVOKE_ASSUME_REFUSE, APP_INSTALLED, APP_NOT_INSTALLED, LANDING_PAGE_INVOKE
    }
}
