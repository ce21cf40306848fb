/*
 * Stores int values under non-empty string keys in one process-wide instance, created lazily with
 * double-checked locking on a volatile field. Each value sits in a mutable Entry inside a
 * ConcurrentHashMap, so put reuses an existing Entry and overwrites its value. get returns 0 for
 * an empty or unknown key, and every operation logs and swallows any Throwable.
 */
package biz.dalrilor.adn.ads;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局变量缓存
 */
public class KeyValueCache {
    public final ConcurrentHashMap<String, Entry> entries = new ConcurrentHashMap<>();
    public static volatile KeyValueCache instance;

    /**
     * 缓存值
     * @param key 不为空的唯一值
     * @param value 需要缓存的值
     */
    public void put(String key, int value){
        try {
            if(TextUtils.isEmpty(key)){
                return;
            }
            Entry entry = entries.get(key);
            if(entry == null){
                entry = new Entry();
                entries.put(key, entry);
            }
            // An existing key keeps its Entry object, and only the int inside it changes.
            entry.value = value;
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    /**
     * 获取缓存值，不存在返回0
     * @param key 不为空的唯一值
     * @return 不存在返回0
     */
    public int get(String key){
        try {
            if(TextUtils.isEmpty(key)){
                return 0;
            }
            Entry entry = entries.get(key);
            if(entry != null){
                return entry.value;
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        // A stored 0 and a missing key both return 0, so callers cannot tell them apart.
        return 0;
    }

    public static KeyValueCache getInstance(){
        // The unlocked null test skips locking once the instance exists; the second test inside
        // the lock stops two threads that both saw null from creating two caches.
        if(instance == null){
            synchronized (KeyValueCache.class){
                if(instance == null){
                    instance = new KeyValueCache();
                }
            }
        }
        return instance;
    }

    /**
     * 清除指定key
     * @param key 不为空的唯一值
     */
    public void remove(String key){
        try {
            if(TextUtils.isEmpty(key)){
                return;
            }
            // The key is dropped entirely, so a later get returns 0 and a later put creates a new
            // Entry.
            entries.remove(key);
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    public static class Entry{
        public int value;
    }
}
