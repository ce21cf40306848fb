/*
 * Holds native ad settings, including how many ads to request, built through the nested Builder
 * and tagged as AdType.NATIVE. It adds no fields; every value lives in the base settings the
 * constructor receives from the builder.
 */
package biz.dalrilor.adn.ad.publish.ad.nativead;

import biz.dalrilor.adn.ad.publish.ad.video.VideoPlayCondition;
import biz.dalrilor.adn.ads.AdConfigBase;
import biz.dalrilor.adn.ads.AdType;

@SuppressWarnings("unused")
public final class INativeAdConfig extends AdConfigBase {

    private INativeAdConfig(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdConfigBuilderBase<INativeAdConfig> {

        @Override
        public INativeAdConfig createConfig(AdConfigBuilderBase<INativeAdConfig> config) {
            // Builds from this builder; the parameter is not read.
            return new INativeAdConfig(this);
        }

        @Override
        public AdType getAdType() {
            return AdType.NATIVE;
        }

        @Override
        public Builder setAdCount(int nativeAdCount) {
            // Narrows the return so the ad count can be chained with the size, media and timeout
            // setters. The cast holds only when the base returns this builder.
            return (Builder) super.setAdCount(nativeAdCount);
        }

        @Override
        public Builder setExpressSizePixel(float width, float height) {
            return (Builder) super.setExpressSizePixel(width, height);
        }

        @Override
        public Builder mediaWithCtrlUi(boolean renderMediaUi) {
            // Media playback setters are narrowed the same way, so a chain can mix them freely
            // with the count and size setters.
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
