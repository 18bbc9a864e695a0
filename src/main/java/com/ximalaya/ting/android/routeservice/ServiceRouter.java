/*
 * Maps a service interface to an implementation class and lazily builds one instance per
 * interface. getService checks the cache without a lock, then creates under the router's lock,
 * checking again so two callers can't both build one. Each new instance is inited with the context
 * stored by init, which is null until init runs.
 */
package com.ximalaya.ting.android.routeservice;

import android.content.Context;

import com.ximalaya.ting.android.routeservice.base.IService;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks services up by their interface. An implementation class is registered for an interface;
 * the first getService for it creates the instance, inits it with the context given to init, and
 * keeps it for later calls.
 */
public class ServiceRouter {

    /**
     * Volatile, so the double-checked locking in getInstance never exposes a half-built router.
     */
    private static volatile ServiceRouter sInstance;

    private Context mContext;
    private final Map<Class<?>, Class<?>> mImplementations = new ConcurrentHashMap<>();
    private final Map<Class<?>, IService> mInstances = new ConcurrentHashMap<>();

    public static ServiceRouter getInstance() {
        if (sInstance == null) {
            synchronized (ServiceRouter.class) {
                if (sInstance == null) {
                    sInstance = new ServiceRouter();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        // The application context is kept when there is one, so the router does not hold an
        // activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Registers the class that implements the service; an instance made before is dropped. */
    public <T extends IService> void registerService(Class<T> service, Class<? extends T> implementation) {
        if (service == null || implementation == null) {
            return;
        }
        mImplementations.put(service, implementation);
        // The old instance gets no notice; callers already holding it keep using it.
        mInstances.remove(service);
    }

    /** The service's instance, or null when no implementation is registered or it can't be made. */
    @SuppressWarnings("unchecked")
    public <T extends IService> T getService(Class<T> service) {
        if (service == null) {
            return null;
        }
        IService instance = mInstances.get(service);
        if (instance != null) {
            return (T) instance;
        }
        Class<?> implementation = mImplementations.get(service);
        if (implementation == null) {
            return null;
        }
        synchronized (this) {
            instance = mInstances.get(service);
            if (instance == null) {
                // A failed creation caches nothing, so the next call tries again.
                instance = create(implementation);
                if (instance == null) {
                    return null;
                }
                // init runs before the instance is cached, so the lock-free path never returns an
                // instance that has not been inited.
                instance.init(mContext);
                mInstances.put(service, instance);
            }
        }
        return (T) instance;
    }

    private static IService create(Class<?> implementation) {
        try {
            Constructor<?> constructor = implementation.getDeclaredConstructor();
            // setAccessible allows a private no-argument constructor. A class without one fails
            // here and yields null.
            constructor.setAccessible(true);
            return (IService) constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
