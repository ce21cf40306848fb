package biz.dalrilor.adn.ads;

/** Why a load or a render failed. */
public enum AdErrorCode {
    ERROR_UNEXPECTED(1000, "unexpected error"),
    ERROR_REQUEST_FAILED(1001, "request failed"),
    ERROR_REQUEST_TIME_OUT(1002, "request timed out"),
    ERROR_RESPONSE_PARSE_FAILED(1003, "response parse failed"),
    ERROR_NO_FILL(1004, "no ad"),
    ERROR_S2S_EXPRESS_TYPE_ERROR(1005, "server-to-server ad of another type"),
    RENDER_FAILED(2001, "render failed");

    public final int code;
    public final String message;

    AdErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
