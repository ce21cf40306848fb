package xyz.calretra.amps.config;

/**
 * What the host app lets the SDK read; override to refuse.
 */
public class AMPSPrivacyConfig {
    public boolean isCanUseAppList() {
        return true;
    }

    public boolean isCanUseMacAddress() {
        return true;
    }
}
