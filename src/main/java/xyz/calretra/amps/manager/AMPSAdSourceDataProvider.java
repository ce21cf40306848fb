package xyz.calretra.amps.manager;

import java.util.ArrayList;
import java.util.List;

import xyz.calretra.amps.config.AMPSRequestParameters;
import xyz.calretra.amps.model.AMPSGlobalModel;
import xyz.calretra.amps.model.config.response.MediationModel;
import xyz.calretra.amps.model.config.response.SpaceModel;

/**
 * Finds a request's space in the config: among the app's spaces, then among the share spaces.
 */
public class AMPSAdSourceDataProvider {
    private static final AMPSAdSourceDataProvider INSTANCE = new AMPSAdSourceDataProvider();

    public static AMPSAdSourceDataProvider getInstance() {
        return INSTANCE;
    }

    /** The space the parameters name, or null before init or for an unknown space. */
    public SpaceModel buildDispatcherModel(AMPSRequestParameters parameters) {
        AMPSGlobalModel global = AMPSSDKManager.getInstance().getIAMPSInitInterface().getGlobalModel();
        if (global == null || parameters == null || parameters.getSpaceId() == null) {
            return null;
        }
        MediationModel mediation = global.getConfigureResponseModel().getMediation();
        List<SpaceModel> spaces = new ArrayList<>();
        if (mediation.getSpaceList() != null) {
            spaces.addAll(mediation.getSpaceList());
        }
        if (mediation.getShareList() != null) {
            spaces.addAll(mediation.getShareList());
        }
        for (SpaceModel space : spaces) {
            if (parameters.getSpaceId().equals(space.getSpaceId())) {
                return space;
            }
        }
        return null;
    }
}
