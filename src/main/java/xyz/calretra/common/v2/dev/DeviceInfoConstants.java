package xyz.calretra.common.v2.dev;

/** Codes used in device info. */
public final class DeviceInfoConstants {
    private DeviceInfoConstants() {
    }

    public enum CountryType {
        COUNTRY_CHINA_TYPE(1), COUNTRY_OTHER_TYPE(2);

        private final int code;

        CountryType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
