package xyz.calretra.amps.ad.draw.adapter;

public interface AMPSDrawAdVideoListener {
    void onVideoLoad();

    void onVideoError(int errorCode, int extra);

    void onVideoAdStartPlay();

    void onVideoAdPaused();

    void onVideoAdContinuePlay();

    void onProgressUpdate(long current, long duration);

    void onVideoAdComplete();
}
