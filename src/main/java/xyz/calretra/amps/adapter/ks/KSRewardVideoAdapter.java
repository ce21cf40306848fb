/*
 * Adapts the Kuaishou SDK's reward videos to the AMPS reward video adapter: loads one ad for the
 * ad source's position, shows it over the activity and forwards its show, click, reward, video end
 * and close.
 */
package xyz.calretra.amps.adapter.ks;

import android.app.Activity;
import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;

import java.util.List;

import xyz.calretra.amps.ad.reward.adapter.AMPSRewardVideoAdAdapterListener;
import xyz.calretra.amps.ad.reward.adapter.AMPSRewardVideoAdapter;
import xyz.calretra.amps.common.AMPSErrorCode;
import xyz.calretra.amps.model.AMPSAdapterModel;
import xyz.calretra.amps.tool.AMPSLogUtil;

public class KSRewardVideoAdapter extends AMPSRewardVideoAdapter {
    private KsRewardVideoAd mKsRewardVideoAd;

    @Override
    public void loadNetworkAd(Context context, AMPSAdapterModel adapterModel, AMPSRewardVideoAdAdapterListener listener) {
        super.loadNetworkAd(context, adapterModel, listener);
        KSInitMediation.getInstance().initSDK(mInitAdapterConfig, null);
        AMPSLogUtil.d("amps_log_tag", "KSSDK start loadRewardVideoAd spaceId:" + mSpaceId);
        KsScene scene = new KsScene.Builder(Long.parseLong(mSpaceId)).build();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                onAdFailed(String.valueOf(code), msg);
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> ads) {
                mKsRewardVideoAd = firstAdOrFail(ads);
                if (mKsRewardVideoAd != null) {
                    reportLoaded(mKsRewardVideoAd.getECPM());
                    onRewardVideoCached();
                }
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        if (!isValid() || activity == null) {
            AMPSErrorCode.ChannelErrorEnum error = AMPSErrorCode.ChannelErrorEnum.CHANNEL_ERROR_AD_CONTAINER_NULL;
            onAdShowFailed(error.getErrorCode(), error.getErrorMsg());
            return;
        }
        mKsRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdClicked() {
                KSRewardVideoAdapter.this.onAdClicked();
            }

            @Override
            public void onPageDismiss() {
                onAdDismiss();
            }

            @Override
            public void onVideoPlayStart() {
                onAdShow();
            }

            @Override
            public void onVideoPlayEnd() {
                onVideoComplete();
            }

            @Override
            public void onRewardVerify() {
                onRewardArrived(true, 1, null);
            }
        });
        mKsRewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public Object getChannelAdObject() {
        return mKsRewardVideoAd;
    }

    @Override
    public boolean isValid() {
        return mKsRewardVideoAd != null && mKsRewardVideoAd.isAdEnable();
    }

    @Override
    public String getAdapterVersion() {
        return "5.1.59101.1";
    }

    @Override
    public void destroy() {
        super.destroy();
        mKsRewardVideoAd = null;
    }
}
