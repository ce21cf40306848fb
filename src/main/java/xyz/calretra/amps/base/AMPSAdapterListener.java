package xyz.calretra.amps.base;

import xyz.calretra.amps.common.AMPSError;

/**
 * What an ad network adapter reports to the mediation manager that loads it.
 */
public interface AMPSAdapterListener {
    void onAdLoad(AMPSBaseAdapter adapter);

    void onAdFailed(AMPSBaseAdapter adapter, AMPSError error);

    void onAdShow(AMPSBaseAdapter adapter);

    void onAdClicked(AMPSBaseAdapter adapter);

    void onAdDismiss(AMPSBaseAdapter adapter);

    void onAdShowFailed(AMPSBaseAdapter adapter, AMPSError error);
}
