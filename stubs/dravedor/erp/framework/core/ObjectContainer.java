/* Stand-in for the ERP framework (not served by any registry): only the members the designer calls. */
package dravedor.erp.framework.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ObjectContainer {
    private static final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

    private ObjectContainer() {
    }

    public static <T> void registerInstance(Class<T> type, T instance) {
        instances.put(type, instance);
    }

    public static <T> T getInstance(Class<T> type) {
        return type.cast(instances.get(type));
    }
}
