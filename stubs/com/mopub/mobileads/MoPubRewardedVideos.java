// Stand-in for the MoPub SDK: a plain replacement so the project's code runs; not the real SDK.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loading fetches no video, unlike MoPub. It only adds the ad unit to a shared set when the SDK is
 * initialized and the device is online, and showing consumes that entry and needs the init context
 * to be an Activity. However the dialog closes, it reports a successful reward before the close
 * callback, whereas MoPub rewards only a completed video.
 */
public class MoPubRewardedVideos {
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private static volatile MoPubRewardedVideoListener listener;
    private static volatile Dialog shown;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener l) {
        listener = l;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return adUnitId != null && loaded.contains(adUnitId);
    }

    public static void loadRewardedVideo(String adUnitId) {
        post(() -> {
            boolean ok = adUnitId != null && MoPub.isSdkInitialized() && online(MoPub.getContext());
            if (ok) loaded.add(adUnitId);
            MoPubRewardedVideoListener l = listener;
            if (l == null) return;
            if (ok) l.onRewardedVideoLoadSuccess(adUnitId);
            else l.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_CONNECTION);
        });
    }

    public static void showRewardedVideo(String adUnitId) {
        MoPubRewardedVideoListener l = listener;
        Context c = MoPub.getContext();
        if (adUnitId == null || !(c instanceof Activity) || !loaded.remove(adUnitId)) {
            if (l != null) l.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            return;
        }
        Dialog d = dialog(c, v -> {
            MoPubRewardedVideoListener x = listener;
            if (x != null) x.onRewardedVideoClicked(adUnitId);
        });
        d.setOnDismissListener(di -> {
            if (shown == di) shown = null;
            MoPubRewardedVideoListener x = listener;
            if (x == null) return;
            x.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true));
            x.onRewardedVideoClosed(adUnitId);
        });
        shown = d;
        d.show();
        if (l != null) l.onRewardedVideoStarted(adUnitId);
    }

    public static void dismissShown() {
        Dialog d = shown;
        if (d != null) d.dismiss();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static boolean online(Context c) {
        ConnectivityManager cm = c == null ? null : (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo n = cm == null ? null : cm.getActiveNetworkInfo();
        return n != null && n.isConnected();
    }

    static Dialog dialog(Context c, View.OnClickListener click) {
        Dialog d = new Dialog(c);
        TextView t = new TextView(c);
        t.setText("Ad");
        t.setBackgroundColor(Color.DKGRAY);
        t.setTextColor(Color.WHITE);
        t.setOnClickListener(click);
        d.setContentView(t);
        return d;
    }
}
