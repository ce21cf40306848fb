package xyz.calretra.amps.init.inter;

import xyz.calretra.amps.init.AMPSInitConfig;
import xyz.calretra.amps.model.AMPSGlobalModel;

/**
 * What init leaves behind: the host's config and, once the server answered, the global model.
 */
public interface IAMPSInitInterface {
    AMPSGlobalModel getGlobalModel();

    AMPSInitConfig getAMPSAdConfig();
}
