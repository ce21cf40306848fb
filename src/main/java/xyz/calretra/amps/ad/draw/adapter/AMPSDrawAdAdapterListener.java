package xyz.calretra.amps.ad.draw.adapter;

import xyz.calretra.amps.base.AMPSAdapterListener;

public interface AMPSDrawAdAdapterListener extends AMPSAdapterListener {
}
