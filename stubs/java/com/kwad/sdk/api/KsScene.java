/*
 * Stand-in for the Kuaishou ad SDK's ad request (see KsAdSDK).
 */
package com.kwad.sdk.api;

public class KsScene {
    final long posId;
    int adNum = 1;

    private KsScene(long posId) {
        this.posId = posId;
    }

    public static class Builder {
        private final KsScene scene;

        public Builder(long posId) {
            scene = new KsScene(posId);
        }

        public Builder screenOrientation(int orientation) {
            return this;
        }

        public Builder setBidResponse(String bidResponse) {
            return this;
        }

        public Builder setBidResponseV2(String bidResponse) {
            return this;
        }

        public Builder width(int width) {
            return this;
        }

        public Builder adNum(int adNum) {
            scene.adNum = Math.max(1, adNum);
            return this;
        }

        public KsScene build() {
            return scene;
        }
    }
}
