/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** A global cache of key and sub-key; a stored Future is handed out as its result once done. */
public final class CacheHelper {
    private static final Map<String, Object> cache = new ConcurrentHashMap<>();

    private CacheHelper() {
    }

    public static void putGlobalCache(String key, String subKey, Object value) {
        cache.put(key + "/" + subKey, value);
    }

    public static Object getGlobalCache(String key, String subKey) {
        Object value = cache.get(key + "/" + subKey);
        if (value instanceof Future) {
            try {
                return ((Future<?>) value).get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (ExecutionException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
        return value;
    }
}
