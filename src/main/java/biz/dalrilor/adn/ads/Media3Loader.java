package biz.dalrilor.adn.ads;

import android.content.Context;

/** Prepares Media3 once, when PlayerPool finds it. */
public enum Media3Loader {
    INSTANCE;

    private volatile Context appContext;

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
