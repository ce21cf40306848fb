/*
 * Collects image options through chained setters, then into() starts an asynchronous load through
 * BitmapHolder. Results reach BitmapDecodeResult, which posts messages to a main-looper Handler
 * that alone touches the ImageView. A failed load falls back to the placeholder URL and then the
 * guarantee resource. With blur on, the same bitmap is blurred off the main thread and a second
 * message sets it as the view's background or, in foreground mode, as its image. The listener and
 * fade flag are captured when into() runs, while the blur flags are read later, when the load
 * completes.
 */
package xyz.calretra.common.v2.image.loader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

public class ImageBitmapRequester implements IImageRequester {

    private final Context mContext;
    private String mImageUrl;
    /**
     * Replaced on each into(); pending results go to whichever handler is current when they
     * arrive.
     */
    private BitmapDecodeHandler mHandler;

    // 默认进行临时缓存
    private boolean mTemp = true;

    // 图片保障，如果没有加载到图片，则使用这里的资源兜底
    private int mGuaranteeResId;
    /**
     * Handed to the handler at into() time, so it must be set before into().
     */
    private IImageFillResult mResultListener;
    private boolean mGaussianBlur = false;
    private boolean mAlphaAnimation = false;
    private boolean mForegroundBlur = false;
    private String mPlaceHolder;

    /**
     * Only kept for BitmapHolder calls and Resources; nothing here loads until into().
     */
    public ImageBitmapRequester(Context context) {
        this.mContext = context;
    }

    @Override
    public IImageRequester alphaAnimation(boolean open) {
        // Copied into the handler inside into(); changing it afterwards has no effect on that
        // load.
        this.mAlphaAnimation = open;
        return this;
    }

    @Override
    public IImageRequester withForegroundBlur(boolean blur){
        // When on, the unblurred bitmap is never shown; only the blurred one is set as the image.
        this.mForegroundBlur = blur;
        return this;
    }

    // 开启异步高斯模糊处理
    @Override
    public IImageRequester asyncGaussianBlur(boolean blur){
        // Ignored when foreground blur is on, which blurs anyway and shows the result as the
        // image.
        this.mGaussianBlur = blur;
        return this;
    }

    // 占位图地址，加载失败时优先从临时缓存中读取
    @Override
    public IImageRequester quickPlaceHolder(String placeHolder) {
        // Read only on failure, as the URL for decodePlaceHolder.
        this.mPlaceHolder = placeHolder;
        return this;
    }

    @Override
    public IImageRequester load(String urlPath) {
        // A null or empty URL sends the load straight to the failure path.
        this.mImageUrl = urlPath;
        return this;
    }

    @Override
    public IImageRequester saveTemporary(boolean temp){
        // True selects LruCacheType.TEMPORARY, false PERMANENT.
        this.mTemp = temp;
        return this;
    }

    @Override
    public IImageRequester guaranteeDrawable(int resId) {
        // Defaults to 0 when never set.
        this.mGuaranteeResId = resId;
        return this;
    }

    /**
     * A null view starts nothing and reports nothing.
     */
    @Override
    public void into(ImageView imageView) {
        if(imageView != null){
            mHandler = new BitmapDecodeHandler(imageView, mResultListener);
            // The fade starts when the image is set on the view.
            mHandler.mAlphaAnimation = mAlphaAnimation;

            // Empty URLs and memory hits call back synchronously, so messages may be posted before
            // into() returns.
            BitmapHolder.getInstance().decodeBitmapAsync(mContext, mImageUrl, mTemp, new BitmapDecodeResult());
        }
    }

    @Override
    public IImageRequester listener(IImageFillResult resultListener) {
        this.mResultListener = resultListener;
        return this;
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts.
     */
    public static class BitmapDecodeHandler extends Handler {
        private static final int DECODE_BITMAP_SUCCESS = 0x01;
        private static final int DECODE_BITMAP_GAUSSIAN = 0x02;
        private static final int DECODE_BITMAP_FAILED = 0x03;
        private static final int DECODE_BITMAP_FOREGROUND_BLUR = 0x04;
        private final IImageFillResult mResultListener;
        /**
         * Not final because the background-blur case clears it after use.
         */
        private ImageView mImageView;
        private boolean mAlphaAnimation = false;

        /**
         * Animates alpha from 0 to 1 from the moment the image is set.
         */
        private void fadeIn() {
            if (mAlphaAnimation) {
                ObjectAnimator.ofFloat(mImageView, "alpha", 0F, 1F).start();
            }
        }

        private BitmapDecodeHandler(ImageView imageView, IImageFillResult resultListener) {
            super(Looper.getMainLooper());
            mImageView = imageView;
            mResultListener = resultListener;
        }

        private void callbackMainThreadSuccess(){
            if(mResultListener != null){
                mResultListener.onImageLoaded();
            }
        }
        private void callbackMainThreadFailed(){
            if(mResultListener != null){
                mResultListener.onImageLoadFailed();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DECODE_BITMAP_SUCCESS:{
                    // A success arriving after the view was cleared does nothing and does not
                    // notify the listener.
                    if(mImageView != null && msg.obj instanceof Bitmap) {
                        mImageView.setImageBitmap((Bitmap) msg.obj);
                        fadeIn();
                        callbackMainThreadSuccess();
                    }
                }break;
                case DECODE_BITMAP_FAILED:{
                    callbackMainThreadFailed();
                }break;
                case DECODE_BITMAP_GAUSSIAN:{
                    if(mImageView != null && msg.obj instanceof Drawable) {
                        mImageView.setBackground((Drawable) msg.obj);
                    }
                    // The plain image message is sent before the blur task is queued, so on the
                    // same handler it is already handled; clearing the view makes any later
                    // message a no-op.
                    mImageView = null;
                }break;
                // In this mode no plain image was posted, so this is where the success callback
                // fires.
                case DECODE_BITMAP_FOREGROUND_BLUR: {
                    if(mImageView != null && msg.obj instanceof Drawable) {
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mImageView.setImageDrawable((Drawable) msg.obj);
                        fadeIn();
                        callbackMainThreadSuccess();
                    }
                }break;
                default: {

                }break;
            }
        }

        /**
         * which selects the handleMessage case; Message.obtain reuses a pooled message instead of
         * allocating.
         */
        public void sendDecodeSuccess(Object result, int which){
            Message message = Message.obtain();
            message.what = which;
            message.obj = result;
            sendMessage(message);
        }

        public void sendDecodeFailed(){
            sendEmptyMessage(DECODE_BITMAP_FAILED);
        }
    }

    /**
     * Inner class so it reads the requester's current handler and blur flags when the load
     * completes.
     */
    public class BitmapDecodeResult implements IBitmapResult {

        private BitmapDecodeResult() {
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            if(ImageBitmapRequester.this.mHandler != null){
                if(!mForegroundBlur) {
                    ImageBitmapRequester.this.mHandler.sendDecodeSuccess(bitmap, BitmapDecodeHandler.DECODE_BITMAP_SUCCESS);
                }
                // Either flag blurs the same bitmap; GaussianBlurResult then chooses background or
                // foreground.
                if(ImageBitmapRequester.this.mGaussianBlur || mForegroundBlur){
                    BitmapHolder.getInstance().fillGaussianBlurAsync(ImageBitmapRequester.this.mContext, bitmap, new GaussianBlurResult());
                }
            }
        }

        @Override
        public void onImageLoadFailed() {
            // Decodes synchronously on the thread that reported failure, trying the placeholder
            // URL and then the guarantee resource.
            Bitmap bitmap = BitmapHolder.getInstance().decodePlaceHolder(mContext, mPlaceHolder, ImageBitmapRequester.this.mGuaranteeResId);

            if(bitmap != null){
                if(ImageBitmapRequester.this.mHandler != null) {
                    ImageBitmapRequester.this.mHandler.sendDecodeSuccess(bitmap, BitmapDecodeHandler.DECODE_BITMAP_SUCCESS);
                }
            }else {
                if (ImageBitmapRequester.this.mHandler != null) {
                    ImageBitmapRequester.this.mHandler.sendDecodeFailed();
                }
            }
        }
    }

    /**
     * Wraps the blurred bitmap in a BitmapDrawable built with the context's Resources for density.
     */
    public class GaussianBlurResult implements IBitmapResult {

        private GaussianBlurResult() {
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            if(ImageBitmapRequester.this.mHandler != null){
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                if(mForegroundBlur){
                    ImageBitmapRequester.this.mHandler.sendDecodeSuccess(bitmapDrawable, BitmapDecodeHandler.DECODE_BITMAP_FOREGROUND_BLUR);
                }else {
                    ImageBitmapRequester.this.mHandler.sendDecodeSuccess(bitmapDrawable, BitmapDecodeHandler.DECODE_BITMAP_GAUSSIAN);
                }
            }
        }
        /**
         * A failed blur posts nothing, so the view keeps what it already shows.
         */
        @Override
        public void onImageLoadFailed() {

        }
    }
}
