/*
 * Sends one named analytics event, with optional string attributes, to three SDKs in turn:
 * Crashlytics Answers, Firebase Analytics and Umeng. onEvent builds a CustomEvent for Answers and
 * a Bundle for Firebase from the same map, while Umeng receives the map as is. The Firebase and
 * Umeng calls are skipped while the application context is null; the Answers call has no such
 * check.
 */
package com.ximalaya.ting.himalaya.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.himalaya.common.MainApplication;

import java.util.Map;
import java.util.Set;

public class AppStaticsManager {
	
	public static void onEvent(final String eventId) {
		onEvent(eventId, null);
	}

	public static void onEvent(final String eventId, final Map<String,String> map) {
		// A null or empty event id sends nothing to any of the three targets.
		if (!TextUtils.isEmpty(eventId)){
			final CustomEvent customEvent = convertMap2CustomEvent(eventId, map);
			onFabricEvent(customEvent);
			final Bundle bundle = convertMap2bundle(map);
			onFirebaseEvnet(eventId, bundle);
			onUmentEvent(eventId, map);
		}
	}

	public static void onUmentEvent(String eventId, Map<String ,String> map){
		if (MainApplication.getMyApplicationContext() != null) {
			MobclickAgent.onEvent(MainApplication.getMyApplicationContext(), eventId, map);
		}
	}

	public static void onFabricEvent(final CustomEvent customEvent) {
		Answers.getInstance().logCustom(customEvent);
	}

	public static void onFirebaseEvnet(String eventId, Bundle bundle) {
		if (MainApplication.getMyApplicationContext() != null) {
			FirebaseAnalytics.getInstance(MainApplication.getMyApplicationContext()).logEvent(eventId, bundle);
		}
	}

	public static Bundle convertMap2bundle(Map<String, String> params){
		// A null or empty map gives a null Bundle, which Firebase's logEvent takes as an event
		// without parameters.
		Bundle bundle = null;
		if (params != null && !params.isEmpty()){
			Set<String> keys = params.keySet();
			bundle = new Bundle();
			for (String key : keys){
				bundle.putString(key, params.get(key));
			}
		}
		return bundle;
	}

	public static CustomEvent convertMap2CustomEvent(String eventId, Map<String, String> params){
		// Both branches create the event with the same id; only a non-empty map adds attributes,
		// so the result is never null.
		CustomEvent customEvent = null;
		if (params != null && !params.isEmpty()){
			Set<String> keys = params.keySet();
			customEvent = new CustomEvent(eventId);
			for (String key : keys){
				customEvent.putCustomAttribute(key, params.get(key));
			}
		} else {
			customEvent = new CustomEvent(eventId);
		}
		return customEvent;
	}
}
