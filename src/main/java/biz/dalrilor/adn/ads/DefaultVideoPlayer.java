package biz.dalrilor.adn.ads;

import android.content.Context;
import android.media.MediaPlayer;

/** VideoPlayer on the system MediaPlayer. */
public class DefaultVideoPlayer implements VideoPlayer {
    public final Context context;
    private MediaPlayer mediaPlayer;
    private String adId = "";
    private boolean playing;
    private OnReleaseListener releaseListener;
    private ReleaseCheckListener releaseCheckListener;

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
    public void play(String adId, String url) {
        this.adId = adId;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(AdnHttp.resolve(url));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playing = false;
                }
            });
            mediaPlayer.prepareAsync();
            playing = true;
        } catch (Exception e) {
            Logger.log(e);
            playing = false;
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
