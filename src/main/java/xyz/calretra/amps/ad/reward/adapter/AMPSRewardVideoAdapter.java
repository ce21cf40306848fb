package xyz.calretra.amps.ad.reward.adapter;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import xyz.calretra.amps.base.AMPSAdapterListener;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.model.AMPSAdapterModel;

/**
 * A network's reward video: loaded, then shown full screen over an activity; it reports the
 * reward and the video's end besides the common events.
 */
public abstract class AMPSRewardVideoAdapter extends AMPSBaseAdapter {
    protected AMPSRewardVideoAdAdapterListener mRewardListener;

    public void loadNetworkAd(Context context, AMPSAdapterModel adapterModel, AMPSRewardVideoAdAdapterListener listener) {
        super.loadNetworkAd(context, adapterModel, listener);
        mRewardListener = listener;
    }

    @Override
    public void load(Context context, AMPSAdapterModel adapterModel, AMPSAdapterListener listener) {
        loadNetworkAd(context, adapterModel, (AMPSRewardVideoAdAdapterListener) listener);
    }

    public abstract void showAd(Activity activity);

    protected void onRewardVideoCached() {
        if (mRewardListener != null) {
            mRewardListener.onRewardVideoCached(this);
        }
    }

    protected void onRewardArrived(boolean isRewardValid, int rewardType, Map<String, Object> extraInfo) {
        if (mRewardListener != null) {
            mRewardListener.onRewardArrived(isRewardValid, rewardType, extraInfo);
        }
    }

    protected void onVideoComplete() {
        if (mRewardListener != null) {
            mRewardListener.onVideoComplete();
        }
    }

    protected void onVideoError() {
        if (mRewardListener != null) {
            mRewardListener.onVideoError();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        mRewardListener = null;
    }
}
