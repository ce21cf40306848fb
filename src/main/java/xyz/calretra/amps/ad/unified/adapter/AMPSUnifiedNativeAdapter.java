package xyz.calretra.amps.ad.unified.adapter;

import android.content.Context;

import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;
import xyz.calretra.amps.base.AMPSAdapterListener;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.model.AMPSAdapterModel;

/**
 * A network's self-rendered (unified native) ad; the host or a mix container draws its item.
 */
public abstract class AMPSUnifiedNativeAdapter extends AMPSBaseAdapter {
    @Override
    public void load(Context context, AMPSAdapterModel adapterModel, AMPSAdapterListener listener) {
        loadNetworkAd(context, adapterModel, listener);
    }

    /** The loaded ad's item, or null before the load. */
    public abstract AMPSUnifiedNativeItem getUnifiedNativeItem();
}
