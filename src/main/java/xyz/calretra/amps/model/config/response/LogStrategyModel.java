package xyz.calretra.amps.model.config.response;

import java.util.List;

import xyz.calretra.common.analyse2.base.model.init.AnalyseEventModel;

/** How the SDK reports ("logStrategy" of the config): the strategy's version and its batching rules. */
public class LogStrategyModel {
    private String version;
    private List<AnalyseEventModel> events;

    public String getVersion() {
        return version;
    }
}
