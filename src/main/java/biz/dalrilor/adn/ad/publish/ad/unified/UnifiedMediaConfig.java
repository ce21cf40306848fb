/*
 * Immutable media playback options for unified ads. Builder starts from fixed defaults: always
 * auto-play, muted, no looping and no media controls. Each Builder setter overrides one default,
 * and build copies all four values into final fields read through the getters.
 */
package biz.dalrilor.adn.ad.publish.ad.unified;

import biz.dalrilor.adn.ads.MediaConfigSource;

public final class UnifiedMediaConfig implements MediaConfigSource.MediaConfigOptions {
    /**
     * These are the auto-play codes stored by autoPlayCondition, but the builder accepts any int,
     * not only these three.
     */
    public static int AUTO_PLAY_ALWAYS = 0;
    public static int AUTO_PLAY_WIFI = 1;
    public static int AUTO_PLAY_NEVER = 2;

    @Override
    public int getAutoPlayCondition() {
        return autoPlayCondition;
    }

    @Override
    public boolean isLoopPlay() {
        return loopPlay;
    }

    @Override
    public boolean renderMediaUI() {
        return renderMediaUi;
    }

    public boolean isSilentPlay() {
        return silentPlay;
    }

    private final boolean renderMediaUi;
    private final int autoPlayCondition;
    private final boolean silentPlay;
    private final boolean loopPlay;

    /**
     * Copies the builder's values, so changing the builder after build does not affect configs
     * already built.
     */
    private UnifiedMediaConfig(Builder builder) {
        this.autoPlayCondition = builder.autoPlayCondition;
        this.silentPlay = builder.silentPlayback;
        this.loopPlay = builder.loopPlayback;
        this.renderMediaUi = builder.renderMediaUi;
    }

    public static class Builder {

        private boolean renderMediaUi = false;

        private int autoPlayCondition = AUTO_PLAY_ALWAYS;

        private boolean silentPlayback = true;

        private boolean loopPlayback = false;

        /**
         * Stores the value as given, without checking it against the AUTO_PLAY_ constants.
         */
        public Builder autoPlayCondition(int autoPlayCondition) {
            this.autoPlayCondition = autoPlayCondition;
            return this;
        }

        public Builder loopPlayback(boolean loopPlayback) {
            this.loopPlayback = loopPlayback;
            return this;
        }

        public Builder silentPlayback(boolean silentPlayback) {
            this.silentPlayback = silentPlayback;
            return this;
        }

        public Builder renderMediaUI(boolean renderMediaUi) {
            this.renderMediaUi = renderMediaUi;
            return this;
        }

        public UnifiedMediaConfig build() {
            return new UnifiedMediaConfig(this);
        }
    }
}
