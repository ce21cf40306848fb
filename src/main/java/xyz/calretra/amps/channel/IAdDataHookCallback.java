package xyz.calretra.amps.channel;

import java.util.List;

import xyz.calretra.amps.report.model.request.HookAdInfoModel;

public interface IAdDataHookCallback {
    void onHookSuccess(List<HookAdInfoModel> models);
}
