package xyz.calretra.amps.ad.unified.adapter;

import xyz.calretra.amps.base.AMPSBaseAdapter;

/**
 * A network's self-rendered (unified native) ads; the host or a mix container draws them.
 */
public abstract class AMPSUnifiedNativeAdapter extends AMPSBaseAdapter {
}
