package xyz.calretra.common.v2.dev;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.util.Locale;

/** IDeviceInterface read from the system; ids that no provider here can give are empty. */
public class DeviceInterface implements IDeviceInterface {
    private final Context context;

    public DeviceInterface(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String getAndroidID(boolean allowed) {
        if (!allowed) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @Override
    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Override
    public String getFileMark() {
        return String.valueOf(context.getFilesDir().lastModified());
    }

    @Override
    public String getPhysicalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return String.valueOf(info.totalMem);
    }

    @Override
    public String getDeviceUpdateMark() {
        return String.valueOf(Build.TIME);
    }

    @Override
    public String getHardDisk() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(stat.getTotalBytes());
    }

    @Override
    public String getDeveloperTag() {
        return String.valueOf(Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0));
    }

    @Override
    public String getPromptTag() {
        return Locale.getDefault().toLanguageTag();
    }

    @Override
    public String getOMERomVersion() {
        return Build.DISPLAY;
    }

    @Override
    public String getOEMCoreVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getOEMStoreVersion() {
        return "";
    }

    @Override
    public String getHonorOAID(boolean allowed) {
        return "";
    }

    @Override
    public String getOAID(boolean allowed) {
        return "";
    }

    @Override
    public String getFingerprint() {
        return Build.FINGERPRINT;
    }

    @Override
    public String getBuildTime() {
        return String.valueOf(Build.TIME);
    }

    @Override
    public int getCountryCN() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry())
                ? DeviceInfoConstants.CountryType.COUNTRY_CHINA_TYPE.getCode()
                : DeviceInfoConstants.CountryType.COUNTRY_OTHER_TYPE.getCode();
    }
}
