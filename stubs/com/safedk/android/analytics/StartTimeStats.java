// Stand-in for the SafeDK SDK: a plain replacement so the project's code runs; not the real SDK.
package com.safedk.android.analytics;

import android.util.Log;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StartTimeStats {
    private static StartTimeStats instance;
    private final Map<String, Long> starts = new ConcurrentHashMap<>();

    public static synchronized StartTimeStats getInstance() {
        if (instance == null) instance = new StartTimeStats();
        return instance;
    }

    public void startMeasure(String sdkPackage, String signature) {
        if (signature != null) starts.put(signature, System.nanoTime());
    }

    public void stopMeasure(String signature) {
        Long start = signature == null ? null : starts.remove(signature);
        if (start != null) Log.d("SafeDK", signature + " took " + (System.nanoTime() - start) / 1000 + " us");
    }
}
