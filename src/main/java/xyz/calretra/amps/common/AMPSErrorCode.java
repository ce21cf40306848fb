package xyz.calretra.amps.common;

/**
 * The SDK's error codes: those of an ad network's channel and those of the mediation itself.
 */
public class AMPSErrorCode {
    public enum ChannelErrorEnum {
        CHANNEL_ERROR_AD_IS_NULL("20001", "ad is null"),
        CHANNEL_ERROR_AD_CONTAINER_NULL("20002", "ad or container is null");

        private final String code;
        private final String msg;

        ChannelErrorEnum(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String getErrorCode() {
            return code;
        }

        public String getErrorMsg() {
            return msg;
        }
    }

    public enum ASMPLogicErrorEnum {
        PLATFORM_ERROR_INIT_FAIL("10001", "sdk init failed"),
        PLATFORM_ERROR_SPACE_NOT_FOUND("10002", "space id is not in the config"),
        PLATFORM_ERROR_NO_AD("10003", "no ad source filled"),
        PLATFORM_ERROR_TIMEOUT("10004", "ad load timed out"),
        PLATFORM_ERROR_SHOW_ERROR("10005", "ad show failed");

        private final String code;
        private final String msg;

        ASMPLogicErrorEnum(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String getErrorCode() {
            return code;
        }

        public String getErrorMsg() {
            return msg;
        }

        public AMPSError toError() {
            return new AMPSError(code, msg);
        }
    }
}
