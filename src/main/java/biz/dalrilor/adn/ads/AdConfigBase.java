package biz.dalrilor.adn.ads;

import biz.dalrilor.adn.ad.publish.ad.video.VideoPlayCondition;

/** A placement's load settings, made by a format's Builder. */
public abstract class AdConfigBase implements MediaConfigSource.MediaConfigOptions {
    private final AdType adType;
    private final String spaceId;
    private final String apiKey;
    private final long timeoutMillion;
    private final int adCount;
    private final float expressWidth;
    private final float expressHeight;
    private final boolean renderMediaUi;
    private final VideoPlayCondition autoPlayCondition;
    private final boolean playSilent;
    private final boolean playLoop;
    private final S2SAdHandler s2sAdImpl;

    protected AdConfigBase(AdConfigBuilderBase<?> builder) {
        adType = builder.getAdType();
        spaceId = builder.spaceId;
        apiKey = builder.apiKey;
        timeoutMillion = builder.timeoutMillion;
        adCount = builder.adCount;
        expressWidth = builder.expressWidth;
        expressHeight = builder.expressHeight;
        renderMediaUi = builder.renderMediaUi;
        autoPlayCondition = builder.autoPlayCondition;
        playSilent = builder.playSilent;
        playLoop = builder.playLoop;
        s2sAdImpl = builder.s2sAdImpl;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getSpaceID() {
        return spaceId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public long getTimeoutMillion() {
        return timeoutMillion;
    }

    public int getAdCount() {
        return adCount;
    }

    public float getExpressWidth() {
        return expressWidth;
    }

    public float getExpressHeight() {
        return expressHeight;
    }

    public boolean isPlaySilent() {
        return playSilent;
    }

    public S2SAdHandler getS2SAdImpl() {
        return s2sAdImpl;
    }

    @Override
    public int getAutoPlayCondition() {
        return autoPlayCondition.getCode();
    }

    @Override
    public boolean isLoopPlay() {
        return playLoop;
    }

    @Override
    public boolean renderMediaUI() {
        return renderMediaUi;
    }

    /** Fluent settings of a format; build() gives the config. */
    public abstract static class AdConfigBuilderBase<T extends AdConfigBase> {
        private String spaceId = "";
        private String apiKey = "";
        private long timeoutMillion = 5000L;
        private int adCount = 1;
        private float expressWidth;
        private float expressHeight;
        private boolean renderMediaUi;
        private VideoPlayCondition autoPlayCondition = VideoPlayCondition.ALWAYS;
        private boolean playSilent = true;
        private boolean playLoop;
        private S2SAdHandler s2sAdImpl;

        public abstract T createConfig(AdConfigBuilderBase<T> builder);

        public abstract AdType getAdType();

        public T build() {
            return createConfig(this);
        }

        public AdConfigBuilderBase<T> setSpaceID(String spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public AdConfigBuilderBase<T> setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public AdConfigBuilderBase<T> setS2SAdImpl(S2SAdHandler handler) {
            this.s2sAdImpl = handler;
            return this;
        }

        public AdConfigBuilderBase<T> setTimeoutMillion(long timeoutMillion) {
            this.timeoutMillion = timeoutMillion;
            return this;
        }

        public AdConfigBuilderBase<T> setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public AdConfigBuilderBase<T> setExpressSizePixel(float width, float height) {
            this.expressWidth = width;
            this.expressHeight = height;
            return this;
        }

        public AdConfigBuilderBase<T> mediaWithCtrlUi(boolean renderMediaUi) {
            this.renderMediaUi = renderMediaUi;
            return this;
        }

        public AdConfigBuilderBase<T> mediaAutoPlayCondition(VideoPlayCondition condition) {
            this.autoPlayCondition = condition;
            return this;
        }

        public AdConfigBuilderBase<T> mediaPlaySilent(boolean silent) {
            this.playSilent = silent;
            return this;
        }

        public AdConfigBuilderBase<T> mediaPlayLoop(boolean loop) {
            this.playLoop = loop;
            return this;
        }
    }
}
