package com.drabevia.sdk.mduisdk.util.os;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * The name and version of the phone maker's system (HarmonyOS, MIUI, EMUI, ColorOS, ...), read from the system
 * properties; plain "Android" and the Android release otherwise.
 */
public class OsNameUtil {

    public static String getHarmonyOsVersion() {
        return systemProperty("hw_sc.build.platform.version");
    }

    public static String getOsName(String brand) {
        if (!getHarmonyOsVersion().isEmpty()) return "HarmonyOS";
        String b = brand == null ? "" : brand.toLowerCase();
        if (b.contains("xiaomi") || b.contains("redmi")) return "MIUI";
        if (b.contains("huawei") || b.contains("honor")) return "EMUI";
        if (b.contains("oppo") || b.contains("realme") || b.contains("oneplus")) return "ColorOS";
        if (b.contains("vivo") || b.contains("iqoo")) return "OriginOS";
        if (b.contains("meizu")) return "Flyme";
        return "Android";
    }

    public static String getOsVersion(String brand) {
        String name = getOsName(brand);
        String version = "";
        switch (name) {
            case "HarmonyOS": version = getHarmonyOsVersion(); break;
            case "MIUI": version = systemProperty("ro.miui.ui.version.name"); break;
            case "EMUI": version = systemProperty("ro.build.version.emui"); break;
            case "ColorOS": version = systemProperty("ro.build.version.opporom"); break;
            case "OriginOS": version = systemProperty("ro.vivo.os.version"); break;
            case "Flyme": version = Build.DISPLAY; break;
            default: break;
        }
        return version.isEmpty() ? Build.VERSION.RELEASE : version;
    }

    private static String systemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, "");
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
