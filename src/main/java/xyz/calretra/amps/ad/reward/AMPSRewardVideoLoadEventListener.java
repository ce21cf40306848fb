package xyz.calretra.amps.ad.reward;

import java.util.Map;

import xyz.calretra.amps.manager.inter.AMPSLoadEventListener;

public interface AMPSRewardVideoLoadEventListener extends AMPSLoadEventListener {
    void onAmpsAdLoad();

    void onAmpsAdCached();

    void onAmpsAdRewardArrived(boolean rewardResult, int rewardMount, Map extraData);

    void onAmpsAdVideoClick();

    void onAmpsAdVideoComplete();

    void onAmpsAdVideoError();
}
