package xyz.calretra.common.v2.image.loader;

public interface IImageFillResult {
    void onImageLoaded();

    void onImageLoadFailed();
}
