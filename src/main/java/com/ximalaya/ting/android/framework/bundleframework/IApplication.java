/*
 * Declares a pair of hooks taking a base context and a create step.
 */
package com.ximalaya.ting.android.framework.bundleframework;

import android.content.Context;

public interface IApplication {

	public void attachBaseContext(Context base);
	
	public void onCreate();
	
}
