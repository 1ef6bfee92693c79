package com.privotec.publishingsdk.core;

/**
 * Receives the host app's lifecycle from AppLifeCycleMgr. Every method does nothing unless
 * overridden; onBackPressed returns true when the delegate consumed the press.
 */
public abstract class AppLifeCycleDelegate {

    public void onStart() {
    }

    public void onPaused() {
    }

    public void onResume(AppLifeCycleResumeState appLifeCycleResumeState, Object activity) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public boolean onBackPressed() {
        return false;
    }
}
