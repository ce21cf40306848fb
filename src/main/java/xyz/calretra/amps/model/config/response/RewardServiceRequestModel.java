package xyz.calretra.amps.model.config.response;

/**
 * The body of the server-verified reward request.
 */
public class RewardServiceRequestModel {
    private String ilrd;
    private String userId;
    private String extraData;
    private String mediaSpaceId;
    private String seatId;
    private String seatSpaceId;
    private String packageName;
    private String platform;
    private long timestamp;
    private String requestId;
    private String sessionId;
    private String sign;
    private String sdkVersion;

    public void setIlrd(String ilrd) {
        this.ilrd = ilrd;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setMediaSpaceId(String mediaSpaceId) {
        this.mediaSpaceId = mediaSpaceId;
    }

    public void setSeatId(String seatId) {
        this.seatId = seatId;
    }

    public void setSeatSpaceId(String seatSpaceId) {
        this.seatSpaceId = seatSpaceId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
