package biz.dalrilor.adn.ads;

/** The ad code a plug-in render is for, and whether the host is told when it is destroyed. */
public class AdDataBase {
    private final String adCodeId;
    private final boolean callWhenDestroy;

    public AdDataBase(String adCodeId, boolean callWhenDestroy) {
        this.adCodeId = adCodeId;
        this.callWhenDestroy = callWhenDestroy;
    }

    public String getAdCodeId() {
        return adCodeId;
    }

    public boolean isCallWhenDestroy() {
        return callWhenDestroy;
    }
}
