package xyz.calretra.amps.manager.inter;

import xyz.calretra.amps.common.AMPSError;

/**
 * The events every ad format's load listener has in common.
 */
public interface AMPSLoadEventListener {
    void onAmpsAdFailed(AMPSError error);

    void onAmpsAdShow();

    void onAmpsAdDismiss();
}
