package xyz.calretra.amps.model.config.response;

import java.util.List;

/**
 * The mediation part of the config: the app's spaces.
 */
public class MediationModel {
    private String appId;
    private List<SpaceModel> spaceList;
    private List<SpaceModel> shareList;

    public String getAppId() {
        return appId;
    }

    public List<SpaceModel> getSpaceList() {
        return spaceList;
    }

    public List<SpaceModel> getShareList() {
        return shareList;
    }
}
