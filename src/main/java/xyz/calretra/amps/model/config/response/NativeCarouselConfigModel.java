package xyz.calretra.amps.model.config.response;

/**
 * How a native carousel turns: every interval ms while visible, and (trigger 1) at once when it
 * comes back after at least minOffscreenMs off screen.
 */
public class NativeCarouselConfigModel {
    private long interval;
    private int viewTrigger;
    private int minOffscreenMs;

    public NativeCarouselConfigModel(long interval, int viewTrigger, int minOffscreenMs) {
        this.interval = interval;
        this.viewTrigger = viewTrigger;
        this.minOffscreenMs = minOffscreenMs;
    }

    public long getInterval() {
        return interval;
    }

    public int getViewTrigger() {
        return viewTrigger;
    }

    public int getMinOffscreenMs() {
        return minOffscreenMs;
    }
}
