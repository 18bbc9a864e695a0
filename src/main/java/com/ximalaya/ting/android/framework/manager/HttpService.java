/*
 * Implements IHttpService by storing the context passed to init.
 */
package com.ximalaya.ting.android.framework.manager;

import android.content.Context;

import com.ximalaya.ting.android.routeservice.a.b.IHttpService;

public class HttpService implements IHttpService {

	
	private Context mContext;
	
	@Override
	public void init(Context context) {
		this.mContext = context;
	}

}
