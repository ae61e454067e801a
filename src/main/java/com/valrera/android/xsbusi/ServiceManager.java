package com.valrera.android.xsbusi;

import com.valrera.android.xsbusi.service.BaseService;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per service class, made on first use; a BaseService is prepared once after it is
 * made.
 */
public class ServiceManager {

    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            service = make(clazz);
            putService(clazz, service);
        }
        return clazz.cast(service);
    }

    /**
     * A new instance of clazz, not yet kept.
     */
    public static <T> T make(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + clazz.getName(), e);
        }
    }

    /**
     * Keeps service as the one instance of clazz and prepares it.
     */
    public static synchronized void putService(Class<?> clazz, Object service) {
        // Stored before it is prepared, so a service that asks for itself while preparing gets
        // this instance.
        services.put(clazz, service);
        if (service instanceof BaseService) {
            ((BaseService<?>) service).prepare();
        }
    }
}
