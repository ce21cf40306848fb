package xyz.calretra.amps.tool.complaint;

/**
 * Which ad a complaint is about: the mediation space, the load's session and the winning source.
 */
public class AMPSComplaintReportContext {
    private final String spaceId;
    private final String sessionId;
    private final String seatId;
    private final String seatSpaceId;

    public AMPSComplaintReportContext(String spaceId, String sessionId, String seatId, String seatSpaceId) {
        this.spaceId = spaceId;
        this.sessionId = sessionId;
        this.seatId = seatId;
        this.seatSpaceId = seatSpaceId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSeatId() {
        return seatId;
    }

    public String getSeatSpaceId() {
        return seatSpaceId;
    }
}
