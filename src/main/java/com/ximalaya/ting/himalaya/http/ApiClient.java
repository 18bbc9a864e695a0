/*
 * Singleton that hands out the network service held by HttpManager and, through a nested class,
 * the app's event bus.
 */
package com.ximalaya.ting.himalaya.http;

/**
 * Older entry to the app's API: the same {@link NetManager.NetService} as {@link HttpManager}.
 */
public class ApiClient {

    private static final ApiClient sInstance = new ApiClient();

    public static ApiClient getInstance() {
        return sInstance;
    }

    /**
     * Asks HttpManager on each call instead of keeping the service.
     */
    public NetManager.NetService getService() {
        return HttpManager.getInstance().getService();
    }

    /** The app's event bus, reached through this class by the older screens. */
    public static final class RxBus {

        private RxBus() {
        }

        /**
         * Fully qualified because the nested class has the same simple name as the bus it forwards
         * to.
         */
        public static com.ximalaya.ting.himalaya.rx.bus.RxBus getInstance() {
            return com.ximalaya.ting.himalaya.rx.bus.RxBus.getInstance();
        }
    }
}
