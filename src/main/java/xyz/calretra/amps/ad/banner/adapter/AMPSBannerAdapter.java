package xyz.calretra.amps.ad.banner.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import xyz.calretra.amps.base.AMPSAdapterListener;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.model.AMPSAdapterModel;

/**
 * A network's banner: loaded, then added to the host's container; its size defaults to the
 * screen's width.
 */
public abstract class AMPSBannerAdapter extends AMPSBaseAdapter {
    protected boolean isLandScape;
    protected int expressViewWidth;
    protected int expressViewHeight;

    public void loadNetworkAd(Context context, AMPSAdapterModel adapterModel, AMPSBannerAdAdapterListener listener) {
        super.loadNetworkAd(context, adapterModel, listener);
        isLandScape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void load(Context context, AMPSAdapterModel adapterModel, AMPSAdapterListener listener) {
        loadNetworkAd(context, adapterModel, (AMPSBannerAdAdapterListener) listener);
    }

    public abstract void showAd(ViewGroup container);
}
