/*
 * Holds interstitial ad settings, built by chaining setters on the nested Builder and passing it
 * to createConfig. createConfig hands the builder to the base constructor. The class adds no
 * fields of its own and only tags the config as AdType.INTERSTITIAL.
 */
package biz.dalrilor.adn.ad.publish.ad.intersitital;

import biz.dalrilor.adn.ad.publish.ad.video.VideoPlayCondition;
import biz.dalrilor.adn.ads.AdConfigBase;
import biz.dalrilor.adn.ads.AdType;

@SuppressWarnings("unused")
public final class IInterstitialAdConfig extends AdConfigBase {

    private IInterstitialAdConfig(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdConfigBuilderBase<IInterstitialAdConfig> {
        @Override
        public IInterstitialAdConfig createConfig(AdConfigBuilderBase<IInterstitialAdConfig> config) {
            // Builds from this builder; the parameter is not read.
            return new IInterstitialAdConfig(this);
        }

        @Override
        public AdType getAdType() {
            return AdType.INTERSTITIAL;
        }

        @Override
        public Builder mediaWithCtrlUi(boolean renderMediaUi) {
            // These overrides only narrow the return to Builder so chained calls stay typed, and
            // each cast holds only when the base returns this builder. Unlike the banner, native
            // and splash builders, this one does not narrow the express size setter.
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
