package xyz.calretra.amps.ad.splash;

import xyz.calretra.amps.manager.inter.AMPSAdEventListener;

public interface AMPSSplashLoadEventListener extends AMPSAdEventListener {
}
