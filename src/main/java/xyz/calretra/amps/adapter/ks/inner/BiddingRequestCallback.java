package xyz.calretra.amps.adapter.ks.inner;

import xyz.calretra.amps.adapter.ks.model.BidResponseModel;

public interface BiddingRequestCallback {
    void fail(int code, String msg);

    void success(String bidResponse, int ecpm, BidResponseModel responseModel);
}
