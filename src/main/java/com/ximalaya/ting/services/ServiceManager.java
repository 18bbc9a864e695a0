/*
 * A process-wide registry that maps a key class to one service object, held in a static
 * ConcurrentHashMap so registration and lookup work from any thread without explicit locking.
 */
package com.ximalaya.ting.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App-wide services registered at start (HiApplication), looked up by their key class.
 */
public class ServiceManager {
    private static final Map<Class<?>, Object> sServices = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    /** Registers the service under the key, replacing one registered before; null removes it. */
    public static void addService(Class<?> key, Object service) {
        if (key == null) {
            return;
        }
        if (service == null) {
            sServices.remove(key);
        } else {
            sServices.put(key, service);
        }
    }

    /** The service registered under the key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<?> key) {
        // The cast is unchecked: the caller's T is not verified against the stored object, so a
        // mismatched type fails with ClassCastException where the caller assigns the result.
        return key == null ? null : (T) sServices.get(key);
    }
}
