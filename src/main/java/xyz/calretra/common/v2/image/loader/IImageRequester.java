package xyz.calretra.common.v2.image.loader;

import android.widget.ImageView;

/**
 * Loads an image URL into an ImageView: with a placeholder while it loads, a resource when it
 * fails, and optional blur and fade-in.
 */
public interface IImageRequester {
    IImageRequester load(String urlPath);

    IImageRequester saveTemporary(boolean temp);

    IImageRequester quickPlaceHolder(String placeHolder);

    IImageRequester guaranteeDrawable(int resId);

    IImageRequester asyncGaussianBlur(boolean blur);

    IImageRequester withForegroundBlur(boolean blur);

    IImageRequester alphaAnimation(boolean open);

    IImageRequester listener(IImageFillResult resultListener);

    void into(ImageView imageView);
}
