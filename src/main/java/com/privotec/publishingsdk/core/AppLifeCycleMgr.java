/*
 * Passes the host Activity's lifecycle to registered delegates in registration order, and gives
 * each manager a session number one higher than the last stored one. It records whether a stop
 * happened, so the next resume can tell delegates whether the app came back from the background or
 * only from a pause.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;

import com.privotec.publishingsdk.core.utils.LocalStorage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the host's Activity lifecycle to every registered delegate, and counts the sessions
 * across restarts.
 */
public class AppLifeCycleMgr {
    private static final String PSDK_SESSION_NUMBER = "sessionNumber";

    /**
     * Copy-on-write, so a delegate can be registered while an event loop runs; each loop sees the
     * list as it was when it began, and registering one delegate twice makes it hear every event
     * twice.
     */
    private final List<AppLifeCycleDelegate> mDelegates = new CopyOnWriteArrayList<>();
    private final Activity mActivity;
    private final int mSessionNumber;
    /**
     * Set by ServiceManager.start once the services exist.
     */
    private boolean mPsdkReady = false;
    private boolean mInBackground = false;

    public AppLifeCycleMgr(Activity activity) {
        mActivity = activity;
        LocalStorage localStorage = new LocalStorage(activity);
        // Stored count plus one: the first run reads the default 0 and gets 1, the next
        // construction reads 1 and stores 2.
        mSessionNumber = (int) localStorage.getLong(PSDK_SESSION_NUMBER, 0) + 1;
        localStorage.setLong(PSDK_SESSION_NUMBER, mSessionNumber);
    }

    public void register(AppLifeCycleDelegate delegate) {
        mDelegates.add(delegate);
    }

    public boolean isPsdkReady() {
        return mPsdkReady;
    }

    void setPsdkReady(boolean ready) {
        mPsdkReady = ready;
    }

    public int getSessionNumber() {
        return mSessionNumber;
    }

    public void onStart() {
        for (AppLifeCycleDelegate delegate : mDelegates) {
            delegate.onStart();
        }
    }

    public void onPause() {
        for (AppLifeCycleDelegate delegate : mDelegates) {
            delegate.onPaused();
        }
    }

    public void onResume() {
        // Example: onStop then onResume gives AFTER_BACKGROUND; onPause then onResume with no stop
        // gives AFTER_PAUSE. Clearing the flag makes later resumes AFTER_PAUSE until another stop.
        AppLifeCycleResumeState state = mInBackground ? AppLifeCycleResumeState.AFTER_BACKGROUND : AppLifeCycleResumeState.AFTER_PAUSE;
        mInBackground = false;
        for (AppLifeCycleDelegate delegate : mDelegates) {
            delegate.onResume(state, mActivity);
        }
    }

    public void onStop() {
        mInBackground = true;
        for (AppLifeCycleDelegate delegate : mDelegates) {
            delegate.onStop();
        }
    }

    public void onDestroy() {
        for (AppLifeCycleDelegate delegate : mDelegates) {
            delegate.onDestroy();
        }
    }

    /**
     * Every delegate hears the press; it is consumed when any of them returns true.
     */
    public boolean onBackPressed() {
        boolean consumed = false;
        for (AppLifeCycleDelegate delegate : mDelegates) {
            // The non-short-circuit |= lets every delegate hear the press even after an earlier
            // one consumed it.
            consumed |= delegate.onBackPressed();
        }
        return consumed;
    }
}
