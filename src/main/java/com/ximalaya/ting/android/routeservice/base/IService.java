/*
 * Base contract that every routed service type extends; init is the one lifecycle call they share,
 * and it runs before the service is used.
 */
package com.ximalaya.ting.android.routeservice.base;

import android.content.Context;

/**
 * A service the ServiceRouter hands out. The router creates it once, through its no-argument
 * constructor (which may be private), and calls init with the application context.
 */
public interface IService {

    void init(Context context);
}
