/*
 * Clears ImageManager's in-memory image cache for a context, skipping a null context or manager.
 */
package com.ximalaya.ting.android.framework.util;

import android.content.Context;

import com.ximalaya.ting.android.framework.manager.ImageManager;

public class MemoryUtil {
	public static void recycleImageView(Context context){
		if (context != null && ImageManager.from(context)!=null) {
			ImageManager.from(context).clearMemoryCache();
		}
	}
}
