/*
 * Loads bitmaps by URL through a single shared instance, checking an in-memory map of up to 20
 * bitmaps before asking ImageLruCache2, whose callback decodes a cached file or takes a ready
 * bitmap. The callback stores each successful result in the map and reports it to an
 * IBitmapResult. It also decodes a placeholder synchronously (temporary cache, then a drawable
 * resource) and runs Gaussian blur on a pool thread. The map is the only shared mutable state, and
 * every read and write locks on it.
 */
package xyz.calretra.common.v2.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import xyz.calretra.common.v2.cache2.IResourceCacheCallback;
import xyz.calretra.common.v2.cache2.ImageLruCache2;
import xyz.calretra.common.v2.cache2.LruCacheType;
import xyz.calretra.common.v2.encrypt.impl.MD5Util;
import xyz.calretra.common.v2.image.tool.GaussianBlurUtil;
import xyz.calretra.common.v2.log.SDKLog;
import xyz.calretra.common.v2.thread.pool.ScopeThreadPoolManager;

public final class BitmapHolder {

    // LRU 对象图缓存
    public static class LimitedLinkedHashMap<K, V> extends LinkedHashMap<K, V>{
        /**
         * Upper bound on entries; the map holds at most this many after each put.
         */
        private final int maxCapacity;

        /**
         * The third argument turns on access order, so every get moves the entry to the tail and
         * the head is always the least recently used one.
         */
        private LimitedLinkedHashMap(int maxCapacity) {
            super(maxCapacity, 0.75f, true);
            this.maxCapacity = maxCapacity;
        }

        /**
         * LinkedHashMap calls this after each insertion; with a cap of 20, the 21st distinct key
         * makes size() 21, so the least recently used entry is dropped.
         */
        @Override
        public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > this.maxCapacity;
        }
    }

    /**
     * Get also reorders entries in access-order mode, so reads need the same lock as writes.
     */
    private final LimitedLinkedHashMap<String, Bitmap> mLruBitmapCache = new LimitedLinkedHashMap<>(20);

    /**
     * During the holder's first initialization the field is still null, so that call succeeds; any
     * later reflective call throws.
     */
    private BitmapHolder() {
        // 防止通过反射重复创建单例
        if (InstanceHolder.instance != null) {
            throw new RuntimeException("Singleton ...");
        }
    }

    /**
     * The instance is created when InstanceHolder is first initialized, which the class loader
     * does once and without races.
     */
    public static BitmapHolder getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        private static BitmapHolder instance = new BitmapHolder();

        private InstanceHolder() {
        }
    }

    /**
     * Adds a path for a cache that already has a decoded bitmap, next to the file and exception
     * callbacks it inherits.
     */
    public interface IBitmapResourceCacheCallback extends IResourceCacheCallback {
        void onCacheBitmap(String cacheTaskKey, Bitmap bitmap);
    }

    /**
     * Turns cache outcomes into one IBitmapResult call each: onImageLoaded after caching the
     * bitmap in memory, or onImageLoadFailed. A null listener just skips the report.
     */
    public static class ResourceCacheCallbackAsync implements IBitmapResourceCacheCallback{

        private final IBitmapResult  mBitmapResult;

        private ResourceCacheCallbackAsync(IBitmapResult bitmapResult) {
            this.mBitmapResult = bitmapResult;
        }

        @Override
        public void onCacheFile(String cacheTaskKey, File file) {
            // A missing file falls through to the failure report below.
            if(file.exists()) {
                try {
                    // Sets the last-modified time to now; a rejected update is ignored so decoding
                    // still goes ahead.
                    file.setLastModified(System.currentTimeMillis());
                } catch (IllegalArgumentException | SecurityException ignore) {
                }

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A null result (undecodable file) and a thrown exception both end in
                    // onImageLoadFailed below.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    if(bitmap != null){
                        BitmapHolder.getInstance().cacheBitmapLru(cacheTaskKey, bitmap);
                        if (mBitmapResult != null) {
                            mBitmapResult.onImageLoaded(bitmap);
                        }
                        // Returning here keeps the failure report from also firing.
                        return;
                    }
                }catch (Exception e){
                    SDKLog.stack(e);
                }
            }
            if (mBitmapResult != null) {
                mBitmapResult.onImageLoadFailed();
            }
        }

        @Override
        public void onCacheException(String cacheTaskKey) {
            if (mBitmapResult != null) {
                mBitmapResult.onImageLoadFailed();
            }
        }

        @Override
        public void onCacheBitmap(String cacheTaskKey, Bitmap bitmap) {
            // A null bitmap counts as a failed load.
            if(bitmap != null){
                BitmapHolder.getInstance().cacheBitmapLru(cacheTaskKey, bitmap);
                if (mBitmapResult != null) {
                    mBitmapResult.onImageLoaded(bitmap);
                }
            }else if (mBitmapResult != null){
                mBitmapResult.onImageLoadFailed();
            }
        }
    }


    /**
     * Called from the nested callback through getInstance(); the key is whatever the cache passes
     * back.
     */
    private void cacheBitmapLru(String cacheTaskKey, Bitmap bitmap){
        synchronized (mLruBitmapCache) {
            this.mLruBitmapCache.put(cacheTaskKey, bitmap);
        }
    }

    private Bitmap getCacheBitmapLru(String cacheTaskKey){
        synchronized (mLruBitmapCache){
            return this.mLruBitmapCache.get(cacheTaskKey);
        }
    }

    /**
     * Memory lookups use the MD5Util digest of the URL, not the URL itself.
     */
    private String getCacheTaskKey(String imageUrl){
          return MD5Util.md5(imageUrl);
    }


    /************************************************************
     * @description: 数据源为imageUrl
     ************************************************************
     * 1. 优先读取内存 LRU 缓存
     * 2. 未命中时通过 ImageLruCache2 读取，isTemporaryCacheImage 决定使用临时缓存还是永久缓存
     */
    public void decodeBitmapAsync(Context context, String imageUrl, boolean isTemporaryCacheImage, IBitmapResult listener){
        // A null or empty URL fails at once without touching either cache.
        if(!TextUtils.isEmpty(imageUrl)) {
            // 优先读取 LRU 缓存
            Bitmap bitmap = getCacheBitmapLru(getCacheTaskKey(imageUrl));
            // On a miss the disk or network path decides the thread the listener hears on.
            if (bitmap == null) {
                ResourceCacheCallbackAsync resourceCacheCallbackAsync = new ResourceCacheCallbackAsync(listener);
                ImageLruCache2.getInstance().getCacheResource(context, imageUrl,
                        isTemporaryCacheImage ? LruCacheType.TEMPORARY : LruCacheType.PERMANENT,
                        resourceCacheCallbackAsync, null);
            } else {
                // On a hit the listener is called synchronously on the caller's thread.
                if(listener != null){
                    listener.onImageLoaded(bitmap);
                }
            }
        }else{
            if(listener != null){
                listener.onImageLoadFailed();
            }
        }
    }

    /************************************************************
     * @description: 读取默认图片或者临时缓存中的图片
     ************************************************************
     * 如果读取临时缓存中的图片失败，则返回预置图片
     */
    public Bitmap decodePlaceHolder(Context context, String imageUrl, int guaranteeDrawable){
        // Runs synchronously on the caller's thread; an empty URL skips the cache read and goes
        // straight to the resource.
        if(!TextUtils.isEmpty(imageUrl)){
            Bitmap bitmap = ImageLruCache2
                    .getInstance()
                    .getCacheResourceImpatient(context, imageUrl, true);
            if(bitmap != null){
                return bitmap;
            }
        }
        // The fallback resource; the caller treats a null bitmap here as a failed load.
        return BitmapFactory.decodeResource(context.getResources(), guaranteeDrawable);
    }

    // 高斯模糊
    public void fillGaussianBlurAsync(Context context ,Bitmap bitmap,  IBitmapResult listener){
        // With a null context no task is queued and the listener is never called.
        if(context != null){
            ScopeThreadPoolManager.getInstance().getGlobalInstance(context)
                    .executeBasicAsyncTask(new GaussianBlurTask(context, bitmap, listener));
        }
    }

    /**
     * Blurs with a fixed radius of 20 on a pool thread and reports on that thread.
     */
    public static class GaussianBlurTask implements Runnable{
        private final IBitmapResult mBlurListener;
        private final Context mContext;
        private final Bitmap mBitmap;

        private GaussianBlurTask(Context context, Bitmap bitmap, IBitmapResult blurListener) {
            this.mContext = context;
            this.mBitmap = bitmap;
            this.mBlurListener = blurListener;
        }

        @Override
        public void run() {
            // 图像高斯模糊
            Bitmap blurBitmap = GaussianBlurUtil.blurBitmap(mContext, this.mBitmap, 20F);
            // A null result from the blur counts as failure.
            if(blurBitmap != null) {
                mBlurListener.onImageLoaded(blurBitmap);
            }else{
                mBlurListener.onImageLoadFailed();
            }
        }
    }
}
