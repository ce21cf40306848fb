/*
 * Callback contract for video playback, where each event is a VideoEvent constant pairing a
 * numeric code with a text label. Every callback receives the event; the progress and position
 * callbacks also carry an int.
 */
package biz.dalrilor.adn.ads;

/**
 * 视频广告监听
 */
public interface VideoListener extends EventSource<VideoEventInfo> {

    /**
     * Codes do not follow declaration or playback order, so consumers match on getEventCode rather
     * than on ordinal.
     */
    enum VideoEvent implements PlayEvent {
        VIDEO_CACHE_FAILED(32, "cache_failed"),
        VIDEO_START(542, "play_start"),
        VIDEO_PROCESS(33, "play_process"),
        VIDEO_PROCESS_QUARTER(543, "play_process_quarter"),
        VIDEO_PROCESS_HALF(5431, "play_process_half"),
        VIDEO_PROCESS_THREE_QUARTER(5432, "play_process_three_quarter"),
        VIDEO_FINISHED(555, "play_end"),
        VIDEO_PLAY_VALID(557, "video play valid"),
        VIDEO_ERROR(556, "video play error"),
        VIDEO_PREPARED(558, "video prepared");

        public final int code;
        /**
         * Stores the constructor's alias argument.
         */
        public final String label;

        VideoEvent(int code, String alias) {
            this.code = code;
            this.label = alias;
        }

        @Override
        public int getEventCode() {
            return code;
        }

        /**
         * Builds a new array on each call, listing the constants in declaration order, so a caller
         * can change its copy without affecting others.
         */
        public static VideoEvent[] allEvents() {
            return new VideoEvent[]{
                    VIDEO_CACHE_FAILED, VIDEO_START,
                    VIDEO_PROCESS, VIDEO_PROCESS_QUARTER, VIDEO_PROCESS_HALF, VIDEO_PROCESS_THREE_QUARTER,
                    VIDEO_FINISHED, VIDEO_PLAY_VALID, VIDEO_ERROR, VIDEO_PREPARED
            };
        }
    }

    void onVideoEvent(PlayEvent event);

    void onVideoProgress(PlayEvent event, int progress);

    void onVideoPosition(PlayEvent event, int position);

    void onVideoFinished(PlayEvent event);

    void onVideoError(PlayEvent event);

    void onVideoPrepared(PlayEvent event);
}
