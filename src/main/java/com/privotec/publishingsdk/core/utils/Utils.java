/*
 * Helpers that pick a banner size from the screen's width and check whether the device has a
 * connected network.
 */
package com.privotec.publishingsdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class Utils {

    public enum BannerSize {
        BannerSizeSmall,
        BannerSizeMedium,
        BannerSizeLarge
    }

    /**
     * The largest banner (720, 480 or 320 dp wide) that fits the screen's width in the given
     * orientation ("landscape" or "portrait"; anything else takes the current width).
     */
    public static BannerSize calculateBannerSize(Activity activity, String orientation) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        if ("landscape".equalsIgnoreCase(orientation)) {
            // Landscape takes the longer screen side as the width and portrait the shorter,
            // whatever the current rotation.
            widthPixels = Math.max(metrics.widthPixels, metrics.heightPixels);
        } else if ("portrait".equalsIgnoreCase(orientation)) {
            widthPixels = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        // Example: a 1920x1080 px screen at density 3.0 gives 640 dp in landscape, Medium, and 360
        // dp in portrait, Small.
        float widthDp = widthPixels / metrics.density;
        if (widthDp >= 720) {
            return BannerSize.BannerSizeLarge;
        }
        if (widthDp >= 480) {
            return BannerSize.BannerSizeMedium;
        }
        return BannerSize.BannerSizeSmall;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
