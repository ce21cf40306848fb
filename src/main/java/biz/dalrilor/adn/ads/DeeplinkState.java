/*
 * Folds a stream of deeplink events into a few flags and an error code that report whether a
 * deeplink opened, whether the app was installed and whether the landing page took over. Each
 * event sets only its own fields, so the result depends on which events arrived and, for repeated
 * ones, which came last.
 */
package biz.dalrilor.adn.ads;

public class DeeplinkState {
    public boolean invokedDeeplink = false;
    public boolean deeplinkSucceeded = false;
    public boolean landingPageInvoked = false;
    /**
     * Zero until an error event arrives: 1 for empty deeplink info, 2 for a failed invoke, 3 for
     * an assumed refusal; a later success does not reset it.
     */
    public int deeplinkErrorCode;
    public boolean appInstalled = false;

    public void onDeeplinkEvent(DeeplinkMonitor.DeeplinkEventType deeplinkEventType) {
        // The checks are independent ifs rather than else-ifs, but each type matches only one of
        // them.
        if (deeplinkEventType == DeeplinkMonitor.DeeplinkEventType.INVOKE_DEEPLINK) {
            this.invokedDeeplink = true;
        }
        if (deeplinkEventType == DeeplinkMonitor.DeeplinkEventType.DEEPLINK_INFO_EMPTY) {
            this.deeplinkErrorCode = 1;
        }
        if (deeplinkEventType == DeeplinkMonitor.DeeplinkEventType.DEEPLINK_INVOKE_SUCCESS) {
            this.deeplinkSucceeded = true;
        }
        if (deeplinkEventType == DeeplinkMonitor.DeeplinkEventType.DEEPLINK_INVOKE_FAILED) {
            // Both failure events clear the success flag, so a success followed by a failure reads
            // as failed.
            this.deeplinkSucceeded = false;
            this.deeplinkErrorCode = 2;
        }
        if (deeplinkEventType == DeeplinkMonitor.DeeplinkEventType.DEEPLINK_INVOKE_ASSUME_REFUSE) {
            this.deeplinkSucceeded = false;
            this.deeplinkErrorCode = 3;
        }
        if (deeplinkEventType == DeeplinkMonitor.DeeplinkEventType.APP_INSTALLED) {
            this.appInstalled = true;
        }
        if (deeplinkEventType == DeeplinkMonitor.DeeplinkEventType.APP_NOT_INSTALLED) {
            this.appInstalled = false;
        }
        if (deeplinkEventType == DeeplinkMonitor.DeeplinkEventType.LANDING_PAGE_INVOKE) {
            this.landingPageInvoked = true;
        }
    }

    public boolean isAppInstalled() {
        return this.appInstalled;
    }

    public boolean isDeeplinkFailed() {
        // Failed only when a deeplink was tried, did not succeed and the landing page was then
        // opened; e.g. INVOKE_DEEPLINK, DEEPLINK_INVOKE_FAILED, LANDING_PAGE_INVOKE gives true,
        // while leaving out the landing-page event gives false.
        return this.invokedDeeplink && !this.deeplinkSucceeded && this.landingPageInvoked;
    }

    public int getDeeplinkErrorCode() {
        return this.deeplinkErrorCode;
    }
}
