package xyz.calretra.common.v2.cache2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import xyz.calretra.common.v2.encrypt.impl.MD5Util;
import xyz.calretra.common.v2.thread.pool.ScopeThreadPoolManager;

/**
 * A disk cache of fetched images, one file per URL (named by the URL's MD5), kept temporary or
 * permanent; a miss downloads the URL on a request thread.
 */
public class ImageLruCache2 {
    private static final ImageLruCache2 INSTANCE = new ImageLruCache2();

    public static ImageLruCache2 getInstance() {
        return INSTANCE;
    }

    private static File fileFor(Context context, String url, LruCacheType type) {
        File dir = new File(type == LruCacheType.TEMPORARY ? context.getCacheDir() : context.getFilesDir(), "calretra_images");
        dir.mkdirs();
        return new File(dir, MD5Util.md5(url));
    }

    /** Answers the callback with the cached file, downloading it first on a miss. */
    public void getCacheResource(Context context, String url, LruCacheType type, IResourceCacheCallback callback, Map<String, String> requestHeaders) {
        String key = MD5Util.md5(url);
        File file = fileFor(context, url, type);
        if (file.exists()) {
            callback.onCacheFile(key, file);
            return;
        }
        ScopeThreadPoolManager.getInstance().getGlobalInstance(context).executeRequestAsyncTask(() -> {
            // One part file per download, because one URL may be fetched twice at once.
            File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (requestHeaders != null) {
                    for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (connection.getResponseCode() != 200) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot keep " + file);
                }
                callback.onCacheFile(key, file);
            } catch (IOException | RuntimeException e) {
                part.delete();
                callback.onCacheException(key);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /** The cached image if it is already on disk, without fetching; else null. */
    public Bitmap getCacheResourceImpatient(Context context, String url, boolean temporary) {
        File file = fileFor(context, url, temporary ? LruCacheType.TEMPORARY : LruCacheType.PERMANENT);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
