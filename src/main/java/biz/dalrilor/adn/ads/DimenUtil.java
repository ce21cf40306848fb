package biz.dalrilor.adn.ads;

/** Whole-pixel dp conversion. */
public final class DimenUtil {
    private DimenUtil() {
    }

    public static int dp2px(int dp) {
        return Math.round(DensityUtil.dpToPx(dp));
    }
}
