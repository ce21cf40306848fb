/*
 * Holds rewarded video ad settings tagged as AdType.VIDEO. Its builder narrows only the timeout
 * setter and adds no fields.
 */
package biz.dalrilor.adn.ad.publish.ad.video;

import biz.dalrilor.adn.ads.AdConfigBase;
import biz.dalrilor.adn.ads.AdType;

@SuppressWarnings("unused")
public final class IRewardVideoConfig extends AdConfigBase {

    private IRewardVideoConfig(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdConfigBuilderBase<IRewardVideoConfig> {
        @Override
        public IRewardVideoConfig createConfig(AdConfigBuilderBase<IRewardVideoConfig> config) {
            // Builds from this builder; the parameter is not read.
            return new IRewardVideoConfig(this);
        }

        @Override
        public AdType getAdType() {
            return AdType.VIDEO;
        }

        @Override
        public Builder setTimeoutMillion(long timeoutMillion) {
            return (Builder) super.setTimeoutMillion(timeoutMillion);
        }
    }
}
