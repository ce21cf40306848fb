package biz.dalrilor.adn.ads;

import android.graphics.drawable.Drawable;

/** Where a loaded image of type T goes. */
public interface ImageTarget<T> {
    void getSize(SizeCallback callback);

    void removeCallback(SizeCallback callback);

    void onResourceReady(T resource, ImageTransition transition);

    void onLoadStarted(Drawable placeholder);

    void setRequest(ImageRequest request);
}
