package xyz.calretra.common.v2.handle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its context weakly and drops messages once the context is gone.
 */
public abstract class WeakReferenceHandler extends Handler {
    private final WeakReference<Context> context;

    public WeakReferenceHandler(Context context) {
        super(Looper.getMainLooper());
        this.context = new WeakReference<>(context);
    }

    public abstract void scopeHandleMessage(Message msg);

    @Override
    public final void handleMessage(Message msg) {
        if (context.get() != null) {
            scopeHandleMessage(msg);
        }
    }
}
