package com.ximalaya.ting.android.routeservice.a.b;

import com.ximalaya.ting.android.routeservice.base.IService;

/**
 * The HTTP service of the SDK parts, looked up through the ServiceRouter.
 */
public interface IHttpService extends IService {
}
