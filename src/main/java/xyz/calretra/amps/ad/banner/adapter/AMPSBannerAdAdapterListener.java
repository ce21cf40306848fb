package xyz.calretra.amps.ad.banner.adapter;

import xyz.calretra.amps.base.AMPSAdapterListener;

public interface AMPSBannerAdAdapterListener extends AMPSAdapterListener {
}
