package biz.dalrilor.adn.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import xyz.calretra.common.v2.dev.DeviceInterface;
import xyz.calretra.common.v2.dev.IDeviceInterface;
import xyz.calretra.common.v2.tool.json.JsonUtil;

/** What the SDK knows of this device and app: device facts, checked apps and its own version. */
public class SdkInstance {
    private final IDeviceInterface deviceInterface;
    private volatile List<AppInstallRecord> installRecords = new ArrayList<>();

    public SdkInstance(Context context) {
        deviceInterface = new DeviceInterface(context);
    }

    public IDeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    /** The checked apps; with copy a list of the caller's own. */
    public List<AppInstallRecord> getInstallRecords(boolean copy) {
        return copy ? new ArrayList<>(installRecords) : installRecords;
    }

    public void setInstallRecords(List<AppInstallRecord> records) {
        installRecords = records != null ? new ArrayList<>(records) : new ArrayList<AppInstallRecord>();
    }

    public JSONObject getSdkInfo() {
        JSONObject info = JsonUtil.emptyJSONObject();
        JsonUtil.putObject(info, "sdkVersionName", SdkEnvironment.getSdkVersionName());
        JsonUtil.putObject(info, "sdkVersionCode", SdkEnvironment.getSdkVersionCode());
        return info;
    }
}
