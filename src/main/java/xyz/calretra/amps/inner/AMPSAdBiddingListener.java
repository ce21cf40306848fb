package xyz.calretra.amps.inner;

import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.common.AMPSError;

/**
 * Receives an adapter's bid: its price, or why it has none.
 */
public interface AMPSAdBiddingListener {
    void onBiddingSuccess(AMPSBaseAdapter adapter, int ecpm);

    void onBiddingFail(AMPSBaseAdapter adapter, AMPSError error);
}
