/*
 * onResume opens a foreground interval and onPaused closes it, adding its length both to the
 * session total in memory and to the stored total; both getters also add the interval still open.
 */
package com.privotec.publishingsdk.services;

import android.content.Context;
import android.os.SystemClock;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.utils.LocalStorage;

/**
 * Counts foreground time, from each resume to the next pause, in milliseconds: for this session,
 * and for all sessions (kept in LocalStorage).
 */
public class PsdkTimeManager extends AppLifeCycleDelegate {
    private static final String PSDK_TOTAL_GAME_TIME = "totalGameTime";
    private final LocalStorage mLocalStorage;
    private long mSessionTime = 0;
    /**
     * -1 means not in the foreground; otherwise it holds the elapsedRealtime reading at the
     * resume, which ignores wall-clock changes.
     */
    private long mForegroundSince = -1;

    public PsdkTimeManager(Context context) {
        mLocalStorage = new LocalStorage(context);
    }

    @Override
    public synchronized void onResume(AppLifeCycleResumeState appLifeCycleResumeState, Object activity) {
        // A second resume without a pause keeps the first start, so no time is lost.
        if (mForegroundSince == -1) {
            mForegroundSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onPaused() {
        long elapsed = getForegroundTime();
        mSessionTime += elapsed;
        // Nothing stored reads as 0; for example 7000 stored plus a 1000 ms interval stores 8000.
        mLocalStorage.setLong(PSDK_TOTAL_GAME_TIME, mLocalStorage.getLong(PSDK_TOTAL_GAME_TIME, 0) + elapsed);
        mForegroundSince = -1;
    }

    private long getForegroundTime() {
        return mForegroundSince == -1 ? 0 : SystemClock.elapsedRealtime() - mForegroundSince;
    }

    public synchronized long getTotalSessionTime() {
        return mSessionTime + getForegroundTime();
    }

    public synchronized long getTotalGameTime() {
        return mLocalStorage.getLong(PSDK_TOTAL_GAME_TIME, 0) + getForegroundTime();
    }
}
