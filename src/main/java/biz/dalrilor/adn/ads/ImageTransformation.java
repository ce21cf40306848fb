package biz.dalrilor.adn.ads;

import android.graphics.Bitmap;

/** Changes a loaded bitmap before it is shown. */
public interface ImageTransformation {
    Bitmap transform(Bitmap source);
}
