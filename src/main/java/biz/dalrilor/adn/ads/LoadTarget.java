package biz.dalrilor.adn.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** An ImageView as an image target. */
public class LoadTarget extends BitmapTarget {
    private final ImageView view;

    public LoadTarget(ImageView view) {
        this.view = view;
    }

    @Override
    public void onResourceReady(Bitmap resource, ImageTransition transition) {
        view.setImageBitmap(resource);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
    }
}
