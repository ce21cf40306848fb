package biz.dalrilor.adn.ads;

import android.view.SurfaceHolder;

/** A video player that PlayerPool may hand to several ads in turn. */
public interface VideoPlayer {
    /** True when it plays nothing now and may be handed to another ad. */
    boolean isReusable();

    /** The ad it last played, "" before any. */
    String getAdId();

    /** True when the pool may keep it. */
    boolean isPoolable();

    void setOnReleaseListener(OnReleaseListener listener);

    void setReleaseCheckListener(ReleaseCheckListener listener);

    /** Shows the video on the holder's surface while that exists and tells its events to events' listeners. */
    void attach(SurfaceHolder holder, VideoEventInfo events);

    void play(String adId, String url);

    void pause();

    /** Frees the player unless its release check says no; a freed player tells its release listener. */
    void release();

    interface OnReleaseListener {
        void onRelease();
    }

    interface ReleaseCheckListener {
        boolean onCheckAllowRelease();
    }
}
