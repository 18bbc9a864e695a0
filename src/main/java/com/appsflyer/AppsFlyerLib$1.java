/*
 * Callback for p.a_2 that merges incoming entries into the attribution map it was built with,
 * stores the result as JSON under the "deeplinkAttribution" key through AppsFlyerLib.access$2400,
 * and passes it on to AppsFlyerLib.access$3900. On error it stores the map unchanged and forwards
 * the message to AppsFlyerLib.ͺ.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements p.a_2 {
    private AppsFlyerLib lib;
    private Map attribution;
    /**
     * Held weakly; saveAttribution skips storing once the Context is gone, but ˎ still passes the
     * map on.
     */
    private WeakReference contextRef;

    AppsFlyerLib$1(AppsFlyerLib lib, Map map, WeakReference reference) {
        this.lib = lib;
        this.attribution = map;
        this.contextRef = reference;
    }

    @Override
    public final void ˎ(Map<String, String> map) {
        // Incoming values replace existing entries with the same key.
        for (String key : map.keySet()) {
            this.attribution.put(key, map.get(key));
        }
        saveAttribution(this.attribution);
        AppsFlyerLib.access$3900(this.attribution);
    }

    @Override
    public final void ˋ(String error) {
        // When ͺ is null the map is not stored either.
        if (AppsFlyerLib.ͺ != null) {
            saveAttribution(this.attribution);
            AppsFlyerLib.ͺ.onAttributionFailure(error);
        }
    }

    private void saveAttribution(Map<String, String> map) {
        if (this.contextRef.get() != null) {
            String json = new JSONObject(map).toString();
            AppsFlyerLib.access$2400((Context) this.contextRef.get(), "deeplinkAttribution", json);
        }
    }
}
