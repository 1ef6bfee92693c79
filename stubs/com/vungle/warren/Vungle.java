// Stand-in for the Vungle SDK: a plain replacement so the project's code runs; not the real SDK.
package com.vungle.warren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Vungle's init and load contact its servers, but here init only checks that the app id is
 * non-empty. Loading succeeds for a placement passed to init whenever the device is online. playAd
 * ignores AdConfig and needs the init context to be an Activity. It shows a plain dialog instead
 * of Vungle's full-screen ad, and its dismissal always reports the ad as completed.
 */
public class Vungle {
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private static volatile List<String> placements = new ArrayList<>();
    private static volatile Context context;
    private static volatile boolean initialized;

    public static void init(Collection<String> ids, String appId, Context ctx, InitCallback callback) {
        placements = ids == null ? new ArrayList<>() : new ArrayList<>(ids);
        context = ctx;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                if (callback != null) callback.onError(new IllegalArgumentException("appId is empty"));
                return;
            }
            initialized = true;
            if (callback != null) callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String error = null;
            if (!initialized) error = "Vungle is not initialized";
            else if (placementId == null || !placements.contains(placementId)) error = "unknown placement";
            else if (!online()) error = "no network";
            if (error == null) loaded.add(placementId);
            if (callback == null) return;
            if (error == null) callback.onAdLoad(placementId);
            else callback.onError(placementId, new Exception(error));
        });
    }

    public static boolean canPlayAd(String placementId) {
        return placementId != null && loaded.contains(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        Context c = context;
        if (placementId == null || !(c instanceof Activity) || !loaded.remove(placementId)) {
            if (callback != null) callback.onError(placementId, new Exception("ad not playable"));
            return;
        }
        boolean[] clicked = {false};
        Dialog d = new Dialog(c);
        TextView t = new TextView(c);
        t.setText("Ad");
        t.setBackgroundColor(Color.DKGRAY);
        t.setTextColor(Color.WHITE);
        t.setOnClickListener(v -> clicked[0] = true);
        d.setContentView(t);
        d.setOnDismissListener(di -> {
            if (callback != null) callback.onAdEnd(placementId, true, clicked[0]);
        });
        d.show();
        if (callback != null) callback.onAdStart(placementId);
    }

    private static boolean online() {
        Context c = context;
        ConnectivityManager cm = c == null ? null : (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo n = cm == null ? null : cm.getActiveNetworkInfo();
        return n != null && n.isConnected();
    }
}
