/*
 * Adapts the Kuaishou SDK's native ads to the AMPS unified native adapter: loads one ad for the ad
 * source's position; its item gives the title, description and image and forwards the show, click and
 * close of the view that draws it.
 */
package xyz.calretra.amps.adapter.ks;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;

import java.util.List;

import xyz.calretra.amps.ad.unified.adapter.AMPSUnifiedNativeAdapter;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;
import xyz.calretra.amps.base.AMPSAdapterListener;
import xyz.calretra.amps.model.AMPSAdapterModel;

public class KSUnifiedNativeAdapter extends AMPSUnifiedNativeAdapter {
    private KsNativeAd mKsNativeAd;

    @Override
    protected void loadNetworkAd(Context context, AMPSAdapterModel adapterModel, AMPSAdapterListener listener) {
        super.loadNetworkAd(context, adapterModel, listener);
        KSInitMediation.getInstance().initSDK(mInitAdapterConfig, null);
        KsScene scene = new KsScene.Builder(Long.parseLong(mSpaceId)).build();
        KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                onAdFailed(String.valueOf(code), msg);
            }

            @Override
            public void onNativeAdLoad(List<KsNativeAd> ads) {
                mKsNativeAd = firstAdOrFail(ads);
                if (mKsNativeAd != null) {
                    reportLoaded(mKsNativeAd.getECPM());
                }
            }
        });
    }

    @Override
    public AMPSUnifiedNativeItem getUnifiedNativeItem() {
        final KsNativeAd ad = mKsNativeAd;
        if (ad == null) {
            return null;
        }
        return new AMPSUnifiedNativeItem() {
            @Override
            public String getTitle() {
                return ad.getAdTitle();
            }

            @Override
            public String getDesc() {
                return ad.getAdDescription();
            }

            @Override
            public String getImageUrl() {
                return ad.getAdImageUrl();
            }

            @Override
            public void onShow(View view) {
                ad.registerViewForInteraction(view, new KsNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        KSUnifiedNativeAdapter.this.onAdClicked();
                    }

                    @Override
                    public void onAdShow() {
                        KSUnifiedNativeAdapter.this.onAdShow();
                    }
                });
            }

            @Override
            public void onClick(View view) {
                KSUnifiedNativeAdapter.this.onAdClicked();
            }

            @Override
            public void onClose() {
                onAdDismiss();
            }
        };
    }

    @Override
    public Object getChannelAdObject() {
        return mKsNativeAd;
    }

    @Override
    public boolean isValid() {
        return mKsNativeAd != null;
    }

    @Override
    public String getAdapterVersion() {
        return "5.1.59101.1";
    }

    @Override
    public void destroy() {
        super.destroy();
        mKsNativeAd = null;
    }
}
