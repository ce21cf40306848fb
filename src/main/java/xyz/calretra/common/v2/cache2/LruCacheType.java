package xyz.calretra.common.v2.cache2;

/**
 * Where a fetched resource is kept: the cache directory (the system may clear it) or the files
 * directory.
 */
public enum LruCacheType {
    TEMPORARY,
    PERMANENT
}
