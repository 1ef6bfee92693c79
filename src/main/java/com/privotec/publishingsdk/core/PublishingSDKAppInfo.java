/*
 * Wraps the host Activity for services that need it for UI-thread work or for the path of the
 * app's cache folder.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;

public class PublishingSDKAppInfo {
    private final Activity mActivity;

    public PublishingSDKAppInfo(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getCacheDir() {
        return mActivity.getCacheDir().getAbsolutePath();
    }
}
