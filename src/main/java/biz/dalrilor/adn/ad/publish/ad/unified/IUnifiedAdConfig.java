/*
 * Holds unified ad settings tagged as AdType.UNIFIED. Unlike the other configs here, the class and
 * its constructor are public and non-final, so it can be built or subclassed directly. Its builder
 * narrows only the count, size and timeout setters and offers no media setters.
 */
package biz.dalrilor.adn.ad.publish.ad.unified;

import biz.dalrilor.adn.ads.AdConfigBase;
import biz.dalrilor.adn.ads.AdType;

@SuppressWarnings("unused")
public class IUnifiedAdConfig extends AdConfigBase {

    public IUnifiedAdConfig(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdConfigBuilderBase<IUnifiedAdConfig> {

        @Override
        public IUnifiedAdConfig createConfig(AdConfigBuilderBase<IUnifiedAdConfig> config) {
            // Builds from this builder; the parameter is not read.
            return new IUnifiedAdConfig(this);
        }

        @Override
        public AdType getAdType() {
            return AdType.UNIFIED;
        }

        @Override
        public Builder setAdCount(int adCount) {
            return (Builder) super.setAdCount(adCount);
        }

        @Override
        public Builder setExpressSizePixel(float width, float height) {
            return (Builder) super.setExpressSizePixel(width, height);
        }

        @Override
        public Builder setTimeoutMillion(long timeoutMillion) {
            return (Builder) super.setTimeoutMillion(timeoutMillion);
        }
    }
}
