/*
 * A ConcurrentHashMap whose put ignores entries with a null key or value and returns null instead
 * of storing them.
 */
package com.ximalaya.ting.android.framework.util;

import java.util.concurrent.ConcurrentHashMap;

public class MyConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public MyConcurrentHashMap() {
		super();
	}

	@Override
	public V put(K key, V value) {
		if (key == null || value == null)
			return null;
		else
			return super.put(key, value);
	}
}
