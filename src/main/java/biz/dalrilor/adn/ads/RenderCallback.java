package biz.dalrilor.adn.ads;

/** Hears how rendering an ad went, from the tracker it is bound to. */
public interface RenderCallback {
    void renderFailed();

    void renderSuccess();

    void onViewRendered(RenderData data);

    void setTracker(ViewRenderCallback tracker);

    enum RenderState implements PlayEvent {
        RENDER_FAILED(701), RENDER_SUCCESS(702), SINGLE_VIEW_RENDERED(703);

        private final int code;

        RenderState(int code) {
            this.code = code;
        }

        @Override
        public int getEventCode() {
            return code;
        }
    }
}
