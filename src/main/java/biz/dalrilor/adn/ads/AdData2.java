package biz.dalrilor.adn.ads;

/** What a plug-in render shows: a creative of an ad code. */
public class AdData2 extends AdDataBase {
    private final CreativeInfo creative;
    private volatile boolean destroyed;

    public AdData2(String adCodeId, CreativeInfo creative) {
        super(adCodeId, false);
        this.creative = creative;
    }

    public CreativeInfo getCreative() {
        return creative;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
