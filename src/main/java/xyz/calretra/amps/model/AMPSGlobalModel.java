package xyz.calretra.amps.model;

import xyz.calretra.amps.model.config.response.AMPSConfigResponseModel;

/**
 * What init leaves for the ad managers: the app id, this start's id and the config.
 */
public class AMPSGlobalModel {
    private String appId;
    private String startId;
    private AMPSConfigResponseModel configureResponseModel;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getStartId() {
        return startId;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public AMPSConfigResponseModel getConfigureResponseModel() {
        return configureResponseModel;
    }

    public void setConfigureResponseModel(AMPSConfigResponseModel configureResponseModel) {
        this.configureResponseModel = configureResponseModel;
    }
}
