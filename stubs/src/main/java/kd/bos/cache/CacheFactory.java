// Stand-in for the host platform's class: hands out caches; a local memory cache is a map per region and type.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches here are plain maps keyed by region and type; the CacheConfigInfo argument is never read,
 * so entries never expire and are never evicted.
 */
public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final Map<String, LocalMemoryCache> caches = new ConcurrentHashMap<>();
    private kd.bos.cache.tempfile.TempFileCacheDownloadable tempFiles = new kd.bos.cache.tempfile.TempFileCacheDownloadable();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo info) {
        return caches.computeIfAbsent(region + "/" + type, k -> {
            Map<String, Object> map = new ConcurrentHashMap<>();
            return new LocalMemoryCache() {
                public Object get(String key) {
                    return map.get(key);
                }

                public void put(String key, Object value) {
                    map.put(key, value);
                }

                public void remove(String[] keys) {
                    for (String key : keys) {
                        map.remove(key);
                    }
                }

                public void clear() {
                    map.clear();
                }
            };
        });
    }

    public kd.bos.cache.tempfile.TempFileCacheDownloadable getTempFileCache() {
        return tempFiles;
    }

    /** Empties every cache (a new run starts a new process). */
    public void clear() {
        caches.clear();
        tempFiles = new kd.bos.cache.tempfile.TempFileCacheDownloadable();
    }
}
