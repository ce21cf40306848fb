/*
 * Holds splash ad settings, built by chaining setters on the nested Builder and tagged as
 * AdType.SPLASH. The config adds no fields and passes the builder straight to the base
 * constructor. The builder narrows the size, media playback and timeout setters so chained calls
 * keep the Builder type.
 */
package biz.dalrilor.adn.ad.publish.ad.splash;

import biz.dalrilor.adn.ad.publish.ad.video.VideoPlayCondition;
import biz.dalrilor.adn.ads.AdConfigBase;
import biz.dalrilor.adn.ads.AdType;

@SuppressWarnings("unused")
public final class ISplashAdConfig extends AdConfigBase {
    private ISplashAdConfig(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdConfigBuilderBase<ISplashAdConfig> {
        @Override
        public ISplashAdConfig createConfig(AdConfigBuilderBase<ISplashAdConfig> config) {
            // Builds from this builder; the parameter is not read.
            return new ISplashAdConfig(this);
        }

        @Override
        public AdType getAdType() {
            return AdType.SPLASH;
        }

        @Override
        public Builder setExpressSizePixel(float width, float height) {
            // The cast succeeds only when the base method returns this builder object. Without the
            // override, a chain would lose access to the narrowed media setters after this call.
            return (Builder) super.setExpressSizePixel(width, height);
        }

        @Override
        public Builder mediaWithCtrlUi(boolean renderMediaUi) {
            return (Builder) super.mediaWithCtrlUi(renderMediaUi);
        }

        @Override
        public Builder mediaAutoPlayCondition(VideoPlayCondition autoPlayCondition) {
            return (Builder) super.mediaAutoPlayCondition(autoPlayCondition);
        }

        @Override
        public Builder mediaPlaySilent(boolean silentPlayback) {
            return (Builder) super.mediaPlaySilent(silentPlayback);
        }

        @Override
        public Builder mediaPlayLoop(boolean loopPlayback) {
            return (Builder) super.mediaPlayLoop(loopPlayback);
        }

        @Override
        public Builder setTimeoutMillion(long timeoutMillion) {
            return (Builder) super.setTimeoutMillion(timeoutMillion);
        }
    }

}
