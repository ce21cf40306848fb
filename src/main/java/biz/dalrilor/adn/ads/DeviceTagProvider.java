package biz.dalrilor.adn.ads;

import android.content.Context;

import java.util.UUID;

import xyz.calretra.common.v2.encrypt.impl.MD5Util;

/**
 * Tags that tell this install and its placements apart: a global tag made once, a tag per
 * placement derived from it, and per placement the times it was first and last asked for.
 */
public class DeviceTagProvider {
    private static volatile DeviceTagProvider instance;
    private final Context context;

    private DeviceTagProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceTagProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceTagProvider.class) {
                if (instance == null) {
                    instance = new DeviceTagProvider(context);
                }
            }
        }
        return instance;
    }

    public synchronized String getGlobalTag() {
        String tag = SpUtils.getString(context, SpUtils.getBasicSpFile(), "globalTag", "");
        if (tag.isEmpty()) {
            tag = UUID.randomUUID().toString();
            SpUtils.putString(context, SpUtils.getBasicSpFile(), "globalTag", tag);
        }
        return tag;
    }

    public String getSpaceTag(Context context, String spaceId) {
        return MD5Util.md5(getGlobalTag() + spaceId);
    }

    public synchronized String getSpaceInitTag(String spaceId) {
        String key = "spaceInit_" + spaceId;
        long time = SpUtils.getLong(context, SpUtils.getBasicSpFile(), key, 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            SpUtils.putLong(context, SpUtils.getBasicSpFile(), key, time);
        }
        return String.valueOf(time);
    }

    public synchronized String getSpaceUpdateTag(String spaceId) {
        String key = "spaceUpdate_" + spaceId;
        String last = String.valueOf(SpUtils.getLong(context, SpUtils.getBasicSpFile(), key, 0));
        SpUtils.putLong(context, SpUtils.getBasicSpFile(), key, System.currentTimeMillis());
        return last;
    }
}
