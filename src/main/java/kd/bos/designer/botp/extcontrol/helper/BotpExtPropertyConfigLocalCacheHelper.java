/*
 * Keeps BotpExtPropertyConfigCache entries in a local in-memory cache held separately per account
 * id, under keys that also carry the current app group. Entries live at most twelve hours in the
 * store, while ConvertConfigToModel discards them sooner using TIME_OUT_MILLIS and the entry's own
 * timestamp.
 */
package kd.bos.designer.botp.extcontrol.helper;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.gray.AppGroupUtils;

/**
 * 本地缓存助手类
 */
class BotpExtPropertyConfigLocalCacheHelper {
    private static final String TYPE_BOTP_EXTPROPERTY_CONFIG   = "botp_extproperty_config_";
    public  static final  long CHECK_VERSION_TIME_MILLIS = 10000L;
    /**
     * 600000 ms, which is ten minutes; an entry older than this is rebuilt by ConvertConfigToModel
     * even if the store still holds it.
     */
    public static final  long  TIME_OUT_MILLIS = 600000L;

    private static final CacheConfigInfo info = new CacheConfigInfo();

    static {
        info.setTimeout(43200); // 12小时过期
        info.setMaxMemSize(10000);
    }

    private static LocalMemoryCache getLocalCache() {
        // Looked up on every call, so each account id gets its own cache instance.
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "BotpExtPropertyConfigLocalCacheHelper", info);
    }

    /**
     * Empties the whole cache for the current account, every key and app group included.
     */
    public static void clearAllConfigCache() {
        getLocalCache().clear();
    }


    public static BotpExtPropertyConfigCache getConfigCache(String key) {
        String cacheKey = makeCacheKey(TYPE_BOTP_EXTPROPERTY_CONFIG, key);
        return (BotpExtPropertyConfigCache) getLocalCache().get(cacheKey);
    }

    public static void putConfigCache(String key, BotpExtPropertyConfigCache configCache) {
        String cacheKey = makeCacheKey(TYPE_BOTP_EXTPROPERTY_CONFIG, key);
        getLocalCache().put(cacheKey, configCache);
    }

    public static void removeConfigCache(String key) {
        String cacheKey = makeCacheKey(TYPE_BOTP_EXTPROPERTY_CONFIG, key);
        getLocalCache().remove(new String[]{cacheKey});
    }


    /**
     * With app group "g1" and key "data" the result is "g1.data.botp_extproperty_config_"; with a
     * blank or "defaultGroup" group it is "data.botp_extproperty_config_". Everything is
     * lower-cased, so keys differing only in case share one entry.
     */
    private static String makeCacheKey(String type, String key) {
        String appGroup = AppGroupUtils.getCurrentAppGroup();
        if (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup)) {
            return String.format("%s.%s.%s", appGroup, key, type).toLowerCase();
        }
        return String.format("%s.%s", key, type).toLowerCase();
    }
}
