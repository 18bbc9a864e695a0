package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Fabric: with() initializes each kit with the application context and keeps it for
 * getKit(). Nothing talks to a server.
 */
public class Fabric {

    private static volatile Fabric sSingleton;

    private final Context mContext;
    private final Map<Class<? extends Kit>, Kit> mKits = new LinkedHashMap<>();

    private Fabric(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (sSingleton == null) {
                sSingleton = new Fabric(context);
            }
            for (Kit kit : kits) {
                if (!sSingleton.mKits.containsKey(kit.getClass())) {
                    sSingleton.mKits.put(kit.getClass(), kit);
                    // Runs here on the calling thread; Fabric starts kits in the background.
                    kit.initialize(sSingleton.mContext);
                }
            }
        }
        return sSingleton;
    }

    public static boolean isInitialized() {
        return sSingleton != null;
    }

    public static <T extends Kit> T getKit(Class<T> cls) {
        Fabric fabric = sSingleton;
        // Null before with(), where Fabric throws IllegalStateException.
        return fabric == null ? null : cls.cast(fabric.mKits.get(cls));
    }
}
