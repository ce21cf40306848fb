package biz.dalrilor.adn.ads;

/** The verdict of the last click check: invalid when the click broke the click policy. */
public class VerifyResult {
    private volatile boolean invalid;

    public void apply(boolean invalid) {
        this.invalid = invalid;
    }

    public boolean isInvalid() {
        return invalid;
    }
}
