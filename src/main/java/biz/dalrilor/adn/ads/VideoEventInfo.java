package biz.dalrilor.adn.ads;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands video events to its listeners, while not paused. */
public class VideoEventInfo {
    private final List<VideoListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean paused;

    public void addListener(VideoListener listener) {
        if (listener != null) {
            listeners.add(listener);
            listener.onVideoEvent(this);
        }
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    /** value is the position in ms for VIDEO_PROCESS and the percent for the quarter events. */
    public void dispatch(PlayEvent event, View view, int value) {
        if (paused && event != VideoListener.VideoEvent.VIDEO_PREPARED) {
            return;
        }
        for (VideoListener listener : listeners) {
            listener.onVideoEvent(event);
            if (event == VideoListener.VideoEvent.VIDEO_PROCESS) {
                listener.onVideoPosition(event, value);
            } else if (event == VideoListener.VideoEvent.VIDEO_PROCESS_QUARTER || event == VideoListener.VideoEvent.VIDEO_PROCESS_HALF
                    || event == VideoListener.VideoEvent.VIDEO_PROCESS_THREE_QUARTER) {
                listener.onVideoProgress(event, value);
            } else if (event == VideoListener.VideoEvent.VIDEO_FINISHED) {
                listener.onVideoFinished(event);
            } else if (event == VideoListener.VideoEvent.VIDEO_ERROR) {
                listener.onVideoError(event);
            } else if (event == VideoListener.VideoEvent.VIDEO_PREPARED) {
                listener.onVideoPrepared(event);
            }
        }
    }
}
