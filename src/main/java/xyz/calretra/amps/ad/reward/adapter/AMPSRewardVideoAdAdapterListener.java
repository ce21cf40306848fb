package xyz.calretra.amps.ad.reward.adapter;

import java.util.Map;

import xyz.calretra.amps.base.AMPSAdapterListener;
import xyz.calretra.amps.base.AMPSBaseAdapter;

public interface AMPSRewardVideoAdAdapterListener extends AMPSAdapterListener {
    void onRewardVideoCached(AMPSBaseAdapter adapter);

    void onRewardArrived(boolean isRewardValid, int rewardType, Map<String, Object> extraInfo);

    void onVideoComplete();

    void onVideoError();
}
