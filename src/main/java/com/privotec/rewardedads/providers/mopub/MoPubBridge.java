/*
 * Wraps the MoPub rewarded-video SDK behind the AdsProviderBridgeImpl contract. init reads the ad
 * unit id from configuration, initializes the SDK with a callback that applies consent, installs
 * MoPubDelegate as the rewarded-video listener and issues the first load. It also registers
 * lifecycle callbacks that forward to MoPub. A repeating 30-second timer calls requestRv, which
 * loads only when no video is cached, no load is outstanding and the delegate is not waiting for a
 * close. mRequestSent throttles loads and is cleared by a one-shot timer after 30 seconds or by
 * setRequestSent(false).
 */
package com.privotec.rewardedads.providers.mopub;

import android.app.Activity;
import android.util.Log;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.rewardedads.AdsProviderBridgeImpl;
import com.privotec.publishingsdk.rewardedads.AdsProviderDelegate;
import com.privotec.publishingsdk.services.ConsentInstructor;

import java.util.Timer;
import java.util.TimerTask;

public class MoPubBridge extends AdsProviderBridgeImpl {
    private static final String TAG = "MoPubBridge";

    private MoPubDelegate mMoPubDelegate;
    /**
     * Repeating poll timer; null means no polling is running, which is the guard initTimer checks.
     */
    private Timer mTimer = null;
    /**
     * True while a load is treated as outstanding; requestRv issues no further load until it is
     * cleared.
     */
    private Boolean mRequestSent = false;
    private Activity mActivity;

    private String mAdKey;
    /**
     * One-shot timer that clears mRequestSent 30 seconds after a request; it is replaced on each
     * new request.
     */
    private Timer mSendTimer = null;

    private void initTimer(){
        // Keeps repeated resumes from starting a second poller.
        if (mTimer!=null)
            return;
        mTimer = new Timer();
        // The first run is at delay 0, then every 30000 ms on the timer's own thread, which is why
        // requestRv posts the load with runOnUiThread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestRv();
            }
        }, 0, 30 * 1000);
    }

    public MoPubBridge(){
        // Polling starts before init; until init sets mMoPubDelegate and mAdKey, each tick takes
        // requestRv's else branch and only logs.
        initTimer();
    }

    /**
     * Grants or revokes MoPub consent from the ConsentInstructor decision for "mopub-rv", and does
     * nothing while the SDK returns no personal-info manager.
     */
    public static void setConsent(Activity activity) {
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        ConsentInstructor consentInstructor = ServiceManager.instance().getConsentInstructor();


        if (manager != null) {

            if (consentInstructor.shouldConsent("mopub-rv")) {
                manager.grantConsent();
            }else{
                manager.revokeConsent();
            }

        }
    }
    @Override
    public String getName() {
        return mName;
    }


    @Override
    public void init(AdsProviderDelegate providerDelegate, ConfigurationFetcherHelper configurationFetcherHelper, Activity activity) {
        // mName is assigned only here, so getName returns the base class's value before init runs.
        mName = "mopub-rv";

        mMoPubDelegate = new MoPubDelegate(providerDelegate, this);
        // The base class talks to MoPubDelegate, which wraps the caller's delegate, so provider
        // events pass through it first.
        mProviderDelegate = mMoPubDelegate;
        mActivity = activity;


        ServiceManager.instance().getAppLifeCycleMgr().register(new AppLifeCycleDelegate() {

            @Override
            public void onStart() {
                MoPub.onStart(mActivity);
            }

            @Override
            public void onPaused() {
                MoPub.onPause(mActivity);
                // A cancelled Timer cannot be rescheduled, so nulling the field lets initTimer
                // create a fresh one on resume.
                if (mTimer!=null)
                    mTimer.cancel();
                mTimer = null;
            }

            @Override
            public void onStop() {
                MoPub.onStop(mActivity);
            }

            @Override
            public void onDestroy() {
                MoPub.onDestroy(mActivity);
            }


            @Override
            public boolean onBackPressed() {
                // Back presses are consumed only while an ad is showing; otherwise false lets the
                // app handle them.
                if (mMoPubDelegate!=null && mMoPubDelegate.isWaitingForClose()){
                    MoPub.onBackPressed(mActivity);
                    return true;
                }
                return false;
            }


            @Override
            public void onResume(AppLifeCycleResumeState appLifeCycleResumeState, Object activity) {

                MoPub.onResume(mActivity);
                initTimer();

            }
        });




        mAdKey = configurationFetcherHelper.getString("moPubAdUnitId");
        // With no non-empty ad unit id the SDK is not initialized, no load is requested and
        // mEnabled is not set to true here.
        if (mAdKey!=null && !mAdKey.isEmpty()) {

            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mAdKey).build();


            // The result is discarded, so this call does not affect the flow.
            MoPub.isSdkInitialized();

            MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {
                // Applies the consent decision once the SDK has finished initializing.
                @Override
                public void onInitializationFinished() {
                    PersonalInfoManager manager = MoPub.getPersonalInformationManager();
                    ConsentInstructor consentInstructor = ServiceManager.instance().getConsentInstructor();


                    if (manager != null) {

                        if (consentInstructor.shouldConsent("mopub-rv")) {
                            manager.grantConsent();
                        } else {
                            manager.revokeConsent();
                        }

                    }
                }
            });

            // The listener is set before the first request so load results reach the delegate.
            MoPubRewardedVideos.setRewardedVideoListener(mMoPubDelegate);

            Log.v(TAG, "init requesting new rewarded ad.");
            // Loads immediately instead of waiting for the next poll tick.
            requestRv();


            mEnabled = true;
        }

    }

    @Override
    public boolean internalIsAdReady() {
        boolean hasVideo = false;
        try {
            hasVideo = MoPubRewardedVideos.hasRewardedVideo(mAdKey);
        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
        return hasVideo;
    }

    @Override
    public boolean isAdReady() {
        boolean hasVideo = false;
        try {
            hasVideo = MoPubRewardedVideos.hasRewardedVideo(mAdKey);
        }catch (Exception ex){
            Log.e(TAG,ex.getMessage());
        }

        Log.d(TAG, "isAdReady for key=" + mAdKey + " returned " + (mEnabled && hasVideo ? "YES" : "NO"));

        return mEnabled && hasVideo;
    }

    @Override
    public boolean showAd() {
        // Returns false without touching the SDK when disabled or nothing is cached.
        if (!isAdReady())
            return false;

        Log.d(TAG, "showAd for key=" + mAdKey);
        MoPubRewardedVideos.showRewardedVideo(mAdKey);
        return true;
    }


    /**
     * synchronized with setRequestSent so the check and set of mRequestSent are not interleaved
     * between the timer thread and other callers. If a load at t=0 never clears the flag, the
     * one-shot clears it at t=30 s and the next tick may load again, giving at most one request
     * per 30-second window.
     */
    protected synchronized void requestRv(){
        if (mMoPubDelegate!=null && mAdKey!=null && !mAdKey.isEmpty()){
            boolean hasVideo = false;
            try {
                hasVideo = MoPubRewardedVideos.hasRewardedVideo(mAdKey);
            }catch (Exception ex){
                Log.e(TAG,ex.getMessage());
            }
            Log.v(TAG, "requestRv hasRewardedVideo: "+hasVideo+" mRequestSent: "+mRequestSent+" isWaitingForClose: "+ mMoPubDelegate.isWaitingForClose());
            if (!hasVideo &&
                    !mRequestSent &&
                    !mMoPubDelegate.isWaitingForClose()) {
                Log.v(TAG, "requestRv requesting new rewarded ad.");

                // The flag is set before posting, so a tick arriving before the UI thread runs the
                // load sees the request as outstanding.
                setRequestSent(true);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MoPubRewardedVideos.loadRewardedVideo(mAdKey);
                    }
                });
            }

        }
        else{
            Log.v(TAG, "requestRv provider was initialized yet, cant ask for video." );
        }

    }

    /**
     * MoPub lifecycle forwarding lives in the AppLifeCycleDelegate registered in init; these
     * overrides do nothing.
     */
    @Override
    public void onPaused() {


    }

    @Override
    public void onResume(AppLifeCycleResumeState appLifeCycleResumeState) {


    }

    public synchronized void setRequestSent(Boolean requestSent) {
        Log.v(TAG, "setRequestSent "+requestSent);
        mRequestSent = requestSent;
        // Each true restarts the 30-second window; the previous one-shot is cancelled so an older
        // timer cannot clear the flag early.
        if (mRequestSent){
            if(mSendTimer!=null){
                mSendTimer.cancel();
            }
            final Timer sendTimer = new Timer();
            mSendTimer = sendTimer;
            mSendTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.v(TAG, "setRequestSent false");
                    // Clears the throttle after 30 s so requestRv can load again even if nothing
                    // else reset it.
                    mRequestSent = false;
                    // One-shot: cancelling the timer ends its thread.
                    sendTimer.cancel();
                }
            }, 30 * 1000);
        }else{
            // Passing false cancels the pending one-shot so it cannot fire later and interfere
            // with a newer request.
            if(mSendTimer!=null){
                mSendTimer.cancel();
            }
            mSendTimer = null;
        }

    }

    @Override
    public boolean validateCredentials(ConfigurationFetcherHelper configurationFetcherHelper) {
        String adKey = configurationFetcherHelper.getString("moPubAdUnitId");
        return (adKey != null) && (!adKey.isEmpty());
    }
}
