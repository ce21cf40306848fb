package xyz.calretra.amps.ad.nativead.adapter;

import android.content.Context;

import java.util.List;

import xyz.calretra.amps.ad.nativead.inter.AMPSNativeAdExpressInfo;
import xyz.calretra.amps.base.AMPSAdapterListener;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.model.AMPSAdapterModel;

/**
 * A network's native ads that render themselves.
 */
public abstract class AMPSNativeAdapter extends AMPSBaseAdapter {
    @Override
    public void load(Context context, AMPSAdapterModel adapterModel, AMPSAdapterListener listener) {
        loadNetworkAd(context, adapterModel, listener);
    }

    public abstract List<AMPSNativeAdExpressInfo> getNativeListInfo();
}
