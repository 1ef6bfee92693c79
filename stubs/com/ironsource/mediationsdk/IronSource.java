// Stand-in for the IronSource SDK: a plain replacement so the project's code runs; not the real SDK.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL }

    private static final Set<String> readyInstances = ConcurrentHashMap.newKeySet();
    private static volatile Activity activity;
    private static volatile boolean initialized, ready;
    private static volatile String userId;
    private static volatile boolean consent;
    private static volatile InterstitialListener listener;
    private static volatile ISDemandOnlyInterstitialListener demandOnlyListener;

    public static void init(Activity a, String appKey) {
        activity = a;
        // init only records the activity and sets initialized on the next main-looper turn.
        // loadError needs both before any load can succeed.
        post(() -> initialized = true);
    }

    public static void initISDemandOnly(Activity a, String appKey, AD_UNIT... adUnits) {
        init(a, appKey);
    }

    /**
     * In this stub the value is the device's ANDROID_ID setting, whereas the real SDK returns the
     * advertising identifier.
     */
    public static String getAdvertiserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * In this stub the user id and consent are only stored and never read, so they change nothing.
     */
    public static void setConsent(boolean c) {
        consent = c;
    }

    public static void setInterstitialListener(InterstitialListener l) {
        listener = l;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener l) {
        demandOnlyListener = l;
    }

    public static boolean isInterstitialReady() {
        return ready;
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return instanceId != null && readyInstances.contains(instanceId);
    }

    public static void loadInterstitial() {
        post(() -> {
            IronSourceError e = loadError();
            ready = e == null;
            InterstitialListener l = listener;
            if (l == null) return;
            if (e == null) l.onInterstitialAdReady();
            else l.onInterstitialAdLoadFailed(e);
        });
    }

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        post(() -> {
            IronSourceError e = instanceId == null ? new IronSourceError(510, "no instance id") : loadError();
            if (e == null) readyInstances.add(instanceId);
            ISDemandOnlyInterstitialListener l = demandOnlyListener;
            if (l == null) return;
            if (e == null) l.onInterstitialAdReady(instanceId);
            else l.onInterstitialAdLoadFailed(instanceId, e);
        });
    }

    public static void showInterstitial() {
        InterstitialListener l = listener;
        if (!ready || activity == null) {
            if (l != null) l.onInterstitialAdShowFailed(new IronSourceError(509, "no ad ready to show"));
            return;
        }
        ready = false;
        Dialog d = dialog(v -> {
            InterstitialListener x = listener;
            if (x != null) x.onInterstitialAdClicked();
        });
        d.setOnDismissListener(di -> {
            InterstitialListener x = listener;
            if (x != null) x.onInterstitialAdClosed();
        });
        d.show();
        if (l != null) {
            l.onInterstitialAdOpened();
            l.onInterstitialAdShowSucceeded();
        }
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener l = demandOnlyListener;
        if (instanceId == null || activity == null || !readyInstances.remove(instanceId)) {
            if (l != null) l.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "no ad ready to show"));
            return;
        }
        Dialog d = dialog(v -> {
            ISDemandOnlyInterstitialListener x = demandOnlyListener;
            if (x != null) x.onInterstitialAdClicked(instanceId);
        });
        d.setOnDismissListener(di -> {
            ISDemandOnlyInterstitialListener x = demandOnlyListener;
            if (x != null) x.onInterstitialAdClosed(instanceId);
        });
        d.show();
        if (l != null) l.onInterstitialAdOpened(instanceId);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * In this stub, loading requests nothing from a server. It fails unless init has run and a
     * connected network is reported; otherwise it succeeds.
     */
    private static IronSourceError loadError() {
        Activity a = activity;
        if (!initialized || a == null) return new IronSourceError(508, "IronSource is not initialized");
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo n = cm == null ? null : cm.getActiveNetworkInfo();
        return n != null && n.isConnected() ? null : new IronSourceError(520, "no network");
    }

    /**
     * In this stub the ad is a plain dialog showing "Ad", not the real SDK's full-screen ad. A tap
     * on it counts as a click, and dismissing it counts as closing.
     */
    private static Dialog dialog(View.OnClickListener click) {
        Dialog d = new Dialog(activity);
        TextView t = new TextView(activity);
        t.setText("Ad");
        t.setBackgroundColor(Color.DKGRAY);
        t.setTextColor(Color.WHITE);
        t.setOnClickListener(click);
        d.setContentView(t);
        return d;
    }
}
