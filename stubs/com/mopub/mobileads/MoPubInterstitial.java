// Stand-in for the MoPub SDK: a plain replacement so the project's code runs; not the real SDK.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;

/**
 * Loading fetches no creative, unlike MoPub. After one main-looper post it succeeds exactly when
 * the device has an active connection. Show puts up a plain "Ad" dialog, and tapping it counts as
 * a click.
 */
public class MoPubInterstitial {
    private final Activity activity;
    private final String adUnitId;
    private volatile InterstitialAdListener listener;
    private volatile boolean ready, destroyed;
    private Dialog dialog;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener l) {
        listener = l;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        MoPubRewardedVideos.post(() -> {
            if (destroyed) return;
            ready = MoPubRewardedVideos.online(activity);
            InterstitialAdListener l = listener;
            if (l == null) return;
            if (ready) l.onInterstitialLoaded(this);
            else l.onInterstitialFailed(this, MoPubErrorCode.NO_CONNECTION);
        });
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        Dialog d = MoPubRewardedVideos.dialog(activity, v -> {
            InterstitialAdListener l = listener;
            if (l != null) l.onInterstitialClicked(this);
        });
        d.setOnDismissListener(di -> {
            InterstitialAdListener l = listener;
            if (l != null) l.onInterstitialDismissed(this);
        });
        dialog = d;
        d.show();
        InterstitialAdListener l = listener;
        if (l != null) l.onInterstitialShown(this);
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
