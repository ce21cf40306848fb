/*
 * Holds banner ad settings, built by chaining setters on the nested Builder and adding a refresh
 * interval to the shared base settings. Each setter override on Builder narrows its return type to
 * Builder, so chains keep the subclass type. createConfig turns the finished builder into a
 * config. The constructor then copies the interval into a final field, so the built config's
 * interval never changes.
 */
package biz.dalrilor.adn.ad.publish.ad.banner;

import biz.dalrilor.adn.ad.publish.ad.video.VideoPlayCondition;
import biz.dalrilor.adn.ads.AdConfigBase;
import biz.dalrilor.adn.ads.AdType;
import biz.dalrilor.adn.ads.IntervalConfig;

@SuppressWarnings("unused")
public final class IBannerAdConfig extends AdConfigBase implements IntervalConfig {

    private IBannerAdConfig(Builder builder) {
        super(builder);
        intervalMillis = builder.intervalMillis;
    }

    public static class Builder extends AdConfigBuilderBase<IBannerAdConfig> {

        private long intervalMillis;

        /**
         * Converts seconds to milliseconds. The 1000L literal makes the product a long, so 30
         * becomes 30000 and large inputs do not overflow int. If this is never called, the
         * interval stays 0.
         */
        public Builder setIntervalSec(int intervalSec) {
            this.intervalMillis = intervalSec *1000L;
            return this;
        }

        @Override
        public IBannerAdConfig createConfig(AdConfigBuilderBase<IBannerAdConfig> config) {
            // Ignores its argument and always builds from this builder.
            return new IBannerAdConfig(this);
        }

        @Override
        public AdType getAdType() {
            return AdType.BANNER;
        }

        @Override
        public Builder setExpressSizePixel(float width, float height) {
            // The cast succeeds only when the base method returns this same builder object.
            // Keeping the Builder type lets a chain still reach setIntervalSec afterwards.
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

    private final long intervalMillis;

    @Override
    public long getIntervalMillion() {
        return intervalMillis;
    }
}
