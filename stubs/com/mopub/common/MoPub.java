// Stand-in for the MoPub SDK: a plain replacement so the project's code runs; not the real SDK.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

/**
 * MoPub initialization here makes no network request, unlike the real SDK, which fetches its
 * configuration. It succeeds after one main-looper post, and the lifecycle hooks only log.
 */
public class MoPub {
    private static volatile Context context;
    private static volatile boolean initialized;
    private static volatile PersonalInfoManager personalInfoManager;

    public static void initializeSdk(Context ctx, SdkConfiguration config, SdkInitializationListener listener) {
        context = ctx;
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (personalInfoManager == null) personalInfoManager = new PersonalInfoManager();
            if (listener != null) listener.onInitializationFinished();
        });
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static Context getContext() {
        return context;
    }

    public static void onStart(Activity activity) {
        Log.d("MoPub", "onStart");
    }

    public static void onPause(Activity activity) {
        Log.d("MoPub", "onPause");
    }

    public static void onResume(Activity activity) {
        Log.d("MoPub", "onResume");
    }

    public static void onStop(Activity activity) {
        Log.d("MoPub", "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.d("MoPub", "onDestroy");
    }

    public static void onBackPressed(Activity activity) {
        Log.d("MoPub", "onBackPressed");
        MoPubRewardedVideos.dismissShown();
    }
}
