package xyz.calretra.common.v2.cache2;

import java.io.File;

public interface IResourceCacheCallback {
    void onCacheFile(String cacheTaskKey, File file);

    void onCacheException(String cacheTaskKey);
}
