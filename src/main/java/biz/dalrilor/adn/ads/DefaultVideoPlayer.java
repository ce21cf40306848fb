package biz.dalrilor.adn.ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/** VideoPlayer on the system MediaPlayer; it tells prepared, start, finish and error to the attached events. */
public class DefaultVideoPlayer implements VideoPlayer, SurfaceHolder.Callback {
    public final Context context;
    private MediaPlayer mediaPlayer;
    private String adId = "";
    private boolean playing;
    private OnReleaseListener releaseListener;
    private ReleaseCheckListener releaseCheckListener;
    private SurfaceHolder display;
    private boolean surfaceReady;
    private VideoEventInfo events = new VideoEventInfo();

    public DefaultVideoPlayer(Context context) {
        this.context = context;
    }

    @Override
    public boolean isReusable() {
        return !playing;
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public boolean isPoolable() {
        return true;
    }

    @Override
    public void setOnReleaseListener(OnReleaseListener listener) {
        releaseListener = listener;
    }

    @Override
    public void setReleaseCheckListener(ReleaseCheckListener listener) {
        releaseCheckListener = listener;
    }

    @Override
    public void attach(SurfaceHolder holder, VideoEventInfo events) {
        if (display != null) {
            display.removeCallback(this);
        }
        display = holder;
        this.events = events;
        surfaceReady = false;
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void play(String adId, String url) {
        this.adId = adId;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(AdnHttp.resolve(url));
            mediaPlayer.setDisplay(surfaceReady ? display : null);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    events.dispatch(VideoListener.VideoEvent.VIDEO_PREPARED, null, 0);
                    events.dispatch(VideoListener.VideoEvent.VIDEO_START, null, 0);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playing = false;
                    events.dispatch(VideoListener.VideoEvent.VIDEO_FINISHED, null, 0);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    playing = false;
                    events.dispatch(VideoListener.VideoEvent.VIDEO_ERROR, null, 0);
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
            playing = true;
        } catch (Exception e) {
            Logger.log(e);
            playing = false;
            events.dispatch(VideoListener.VideoEvent.VIDEO_ERROR, null, 0);
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && playing) {
            mediaPlayer.pause();
        }
        playing = false;
    }

    @Override
    public void release() {
        pause();
        if (releaseCheckListener != null && !releaseCheckListener.onCheckAllowRelease()) {
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (releaseListener != null) {
            releaseListener.onRelease();
        }
    }
}
