package biz.dalrilor.adn.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import xyz.calretra.common.v2.thread.pool.ScopeThreadPoolManager;

/** Loads one image into a target: the placeholder at once, the bitmap from the network when it comes. */
public class ImageRequest {
    private final LoadRequest request = new LoadRequest();
    private final android.content.Context context;

    public ImageRequest(android.content.Context context, LoadTarget target) {
        this.context = context;
        request.target = target;
        request.sourceType = LoadRequest.SourceType.NETWORK;
    }

    public ImageRequest load(String url) {
        request.url = url;
        return this;
    }

    public ImageRequest placeholder(int resId) {
        request.placeholder = context.getResources().getDrawable(resId, context.getTheme());
        return this;
    }

    public void start() {
        final LoadTarget target = request.target;
        target.setRequest(this);
        target.onLoadStarted(request.placeholder);
        if (request.url == null || request.url.isEmpty()) {
            return;
        }
        ScopeThreadPoolManager.getInstance().getGlobalInstance(context).executeRequestAsyncTask(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(AdnHttp.resolve(request.url)).openConnection();
                    final Bitmap bitmap;
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                    if (bitmap != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                target.onResourceReady(request.transformation != null ? request.transformation.transform(bitmap) : bitmap, null);
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.log("image failed " + request.describeSource() + ": " + e);
                }
            }
        });
    }
}
