package biz.dalrilor.adn.ads;

import android.content.Context;

/** Prepares ExoPlayer 2 once, when PlayerPool finds it. */
public enum ExoPlayer2Loader {
    INSTANCE;

    private volatile Context appContext;

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
