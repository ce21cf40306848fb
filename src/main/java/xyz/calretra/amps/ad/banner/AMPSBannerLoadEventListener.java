package xyz.calretra.amps.ad.banner;

import xyz.calretra.amps.manager.inter.AMPSAdEventListener;

public interface AMPSBannerLoadEventListener extends AMPSAdEventListener {
}
