package biz.dalrilor.adn.ads;

import android.widget.ImageView;

/** Loads images into views: getInstance().with(view).load(url).placeholder(res).start(). */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public ImageRequest with(ImageView view) {
        return new ImageRequest(view.getContext(), new LoadTarget(view));
    }
}
