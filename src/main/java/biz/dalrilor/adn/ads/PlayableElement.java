package biz.dalrilor.adn.ads;

import android.view.View;

/** An element of an express ad that plays like a video. */
public interface PlayableElement {
    void addItemView(View view);

    void showNext();

    void startPlayback();

    void stopPlayback();

    void setVideoCountDown(long countDownMs);
}
