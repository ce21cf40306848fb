package xyz.calretra.common.v2.dev;

/** The device facts that ad requests carry. */
public interface IDeviceInterface {
    String getAndroidID(boolean allowed);

    String getDeviceName();

    String getFileMark();

    String getPhysicalMemory();

    String getDeviceUpdateMark();

    String getHardDisk();

    String getDeveloperTag();

    String getPromptTag();

    String getOMERomVersion();

    String getOEMCoreVersion();

    String getOEMStoreVersion();

    String getHonorOAID(boolean allowed);

    String getOAID(boolean allowed);

    String getFingerprint();

    String getBuildTime();

    int getCountryCN();
}
