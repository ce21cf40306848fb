package xyz.calretra.amps.channel.taku.collection.hook;

import java.util.List;

import xyz.calretra.amps.channel.ChannelMaterialReader;
import xyz.calretra.amps.report.model.request.HookAdInfoModel;

/**
 * Reads this network's ad object through its getters.
 */
public class TakuAdDataHookUtils {
    public static List<HookAdInfoModel> hookMaterial(Object adObject) {
        return ChannelMaterialReader.read(adObject);
    }
}
