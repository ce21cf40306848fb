/*
 * Adapts the Kuaishou SDK's native ads to the AMPS native adapter, as ads that render themselves:
 * each draws its title and description on a plain card with a close button and forwards its show,
 * click and close.
 */
package xyz.calretra.amps.adapter.ks;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdExpressListener;
import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdapter;
import xyz.calretra.amps.ad.nativead.inter.AMPSNativeAdExpressInfo;
import xyz.calretra.amps.base.AMPSAdapterListener;
import xyz.calretra.amps.model.AMPSAdapterModel;

public class KSNativeAdapter extends AMPSNativeAdapter {
    private List<KsNativeAd> mKsNativeAds;

    @Override
    protected void loadNetworkAd(Context context, AMPSAdapterModel adapterModel, AMPSAdapterListener listener) {
        super.loadNetworkAd(context, adapterModel, listener);
        KSInitMediation.getInstance().initSDK(mInitAdapterConfig, null);
        KsScene scene = new KsScene.Builder(Long.parseLong(mSpaceId)).adNum(adapterModel.getAdCount()).build();
        KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                onAdFailed(String.valueOf(code), msg);
            }

            @Override
            public void onNativeAdLoad(List<KsNativeAd> ads) {
                KsNativeAd first = firstAdOrFail(ads);
                if (first != null) {
                    mKsNativeAds = ads;
                    reportLoaded(first.getECPM());
                }
            }
        });
    }

    @Override
    public List<AMPSNativeAdExpressInfo> getNativeListInfo() {
        List<AMPSNativeAdExpressInfo> infos = new ArrayList<>();
        if (mKsNativeAds != null) {
            for (KsNativeAd ad : mKsNativeAds) {
                infos.add(new ExpressAd(ad));
            }
        }
        return infos;
    }

    private class ExpressAd implements AMPSNativeAdExpressInfo {
        private KsNativeAd ad;
        private AMPSNativeAdExpressListener listener;

        ExpressAd(KsNativeAd ad) {
            this.ad = ad;
        }

        @Override
        public void setAMPSNativeAdExpressListener(AMPSNativeAdExpressListener listener) {
            this.listener = listener;
        }

        @Override
        public void render() {
            if (ad == null || mContext == null) {
                listener.onRenderFail(null, "ad destroyed", -1);
                return;
            }
            LinearLayout card = new LinearLayout(mContext);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER);
            card.setBackgroundColor(Color.parseColor("#24506E"));
            card.addView(text(ad.getAdTitle(), 17));
            card.addView(text(ad.getAdDescription(), 13));
            TextView close = text("×", 20);
            close.setOnClickListener(v -> listener.onAdClosed(card));
            card.addView(close);
            ad.registerViewForInteraction(card, new KsNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    listener.onAdClicked();
                }

                @Override
                public void onAdShow() {
                    listener.onAdShow();
                }
            });
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            card.measure(unspecified, unspecified);
            listener.onRenderSuccess(card, card.getMeasuredWidth(), card.getMeasuredHeight());
        }

        private TextView text(String value, int sizeSp) {
            TextView view = new TextView(mContext);
            view.setText(value);
            view.setTextSize(sizeSp);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            return view;
        }

        @Override
        public void destroy() {
            ad = null;
        }
    }

    @Override
    public boolean isValid() {
        return mKsNativeAds != null;
    }

    @Override
    public String getAdapterVersion() {
        return "5.1.59101.1";
    }

    @Override
    public void destroy() {
        super.destroy();
        mKsNativeAds = null;
    }
}
