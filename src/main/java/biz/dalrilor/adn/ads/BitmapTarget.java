/*
 * An image-load target that reports a fixed size, ignores the loaded bitmap and placeholder, and
 * only keeps the request handed to it.
 */
package biz.dalrilor.adn.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 图片下载Target
 */

public class BitmapTarget implements ImageTarget<Bitmap> {
    /**
     * Integer.MIN_VALUE is kept by the no-argument constructor, and getSize passes it on
     * unchanged.
     */
    public int width = Integer.MIN_VALUE;
    public int height = Integer.MIN_VALUE;
    public ImageRequest request;

    public BitmapTarget() {
    }

    public BitmapTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void getSize(SizeCallback cb) {
        cb.onSizeReady(width, height);
    }

    @Override
    public void removeCallback(SizeCallback cb) {

    }

    @Override
    public void onResourceReady(Bitmap resource, ImageTransition transition) {

    }

    @Override
    public void onLoadStarted(Drawable placeholder) {

    }

    @Override
    public void setRequest(ImageRequest request) {
        this.request = request;
    }

}
