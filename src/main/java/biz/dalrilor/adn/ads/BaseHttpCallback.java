package biz.dalrilor.adn.ads;

import android.content.Context;

import xyz.calretra.common.v2.conn.IHttpRequestError;

/** Hears how an ad request ended: a parsed response with its error code, or a transport error. */
public abstract class BaseHttpCallback {
    public final Context context;

    public BaseHttpCallback(Context context) {
        this.context = context;
    }

    /** codes[0] is null for a usable response, else why it is not usable. */
    public abstract void onSuccess(AdResponse response, AdErrorCode[] codes);

    public abstract void onError(IHttpRequestError error);
}
