package biz.dalrilor.adn.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/** Delivers messages from any thread to onMessage on the main thread. */
public abstract class BaseResultHandler {
    private final Handler handler;

    public BaseResultHandler(Context context) {
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onMessage(msg);
            }
        };
    }

    public abstract void onMessage(Message msg);

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }
}
