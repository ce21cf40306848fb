package xyz.calretra.amps.ad.draw.adapter;

import android.content.Context;

import java.util.List;

import xyz.calretra.amps.ad.draw.inter.AMPSDrawAdExpressInfo;
import xyz.calretra.amps.base.AMPSAdapterListener;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.model.AMPSAdapterModel;

/**
 * A network's draw (vertical video) ads: a group of adCount ads, each rendered by the host.
 */
public abstract class AMPSDrawAdAdapter extends AMPSBaseAdapter {
    protected int adCount = 1;
    protected int expressViewWidth;

    public void loadNetworkAd(Context context, AMPSAdapterModel adapterModel, AMPSDrawAdAdapterListener listener) {
        super.loadNetworkAd(context, adapterModel, listener);
        adCount = Math.max(1, adapterModel.getAdCount());
    }

    @Override
    public void load(Context context, AMPSAdapterModel adapterModel, AMPSAdapterListener listener) {
        loadNetworkAd(context, adapterModel, (AMPSDrawAdAdapterListener) listener);
    }

    public abstract List<AMPSDrawAdExpressInfo> getDrawListInfo();
}
