/*
 * Receives MoPub rewarded-video callbacks and turns each into calls on the shared
 * AdsProviderDelegate under the provider name "mopub-rv". Load success or failure clears the
 * bridge's request-sent flag and reports whether an ad is ready. Start sets the waiting-for-close
 * flag and reports that the ad will show. Close and playback error clear that flag, report not
 * ready and closed, then ask the bridge for a new ad; completion reports reward or no reward. Two
 * static helpers wrap MoPub calls with SafeDK logging and timing and return a fallback when the
 * MoPub SDK is disabled.
 */
package com.privotec.rewardedads.providers.mopub;

import android.support.annotation.NonNull;
import android.util.Log;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.privotec.publishingsdk.rewardedads.AdsProviderDelegate;
import com.privotec.publishingsdk.rewardedads.ProvidersDelegate;

import java.util.Set;

public class MoPubDelegate extends ProvidersDelegate implements MoPubRewardedVideoListener {

    private static final String TAG = MoPubDelegate.class.getSimpleName();

    /**
     * Set when playback starts and cleared on close or playback error, so callers can tell a shown
     * ad has not closed yet.
     */
    private boolean mWaitingForClose;

    /**
     * Used to clear the request-sent flag after a load finishes and to request the next ad after
     * one closes.
     */
    private final MoPubBridge mBridge;
    /**
     * mDelegate and mEnabled are inherited fields; mDelegate has to be assigned before
     * registerProvider is called on it.
     */
    public MoPubDelegate(AdsProviderDelegate delegate, MoPubBridge bridge) {
        mBridge = bridge;
        mDelegate = delegate;
        mEnabled = true;
        mWaitingForClose = false;
        mDelegate.registerProvider("mopub-rv");
    }

    public boolean isWaitingForClose() { return mWaitingForClose;}

    @Override
    public void onRewardedVideoClicked(@NonNull String s) {
        Log.v(TAG,"onRewardedVideoClicked");

    }

    /**
     * Readiness is cleared before the close is reported, so the delegate already knows no ad is
     * loaded; requestRv then starts loading the next one.
     */
    @Override
    public void onRewardedVideoClosed(@NonNull String s) {
        Log.v(TAG,"onRewardedVideoClosed");
        mWaitingForClose = false;
        mDelegate.adIsNotReady("mopub-rv");
        mDelegate.adDidClose("mopub-rv");
        mBridge.requestRv();
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> set, @NonNull MoPubReward moPubReward) {
        Log.v(TAG,"onRewardedVideoCompleted: " + safedk_MoPubReward_isSuccessful_d76bfaebedc48b07e9a5e386df12e396(moPubReward));
        if (safedk_MoPubReward_isSuccessful_d76bfaebedc48b07e9a5e386df12e396(moPubReward)) {
            mDelegate.adShouldReward("mopub-rv");
        } else {
            mDelegate.adShouldNotReward("mopub-rv");
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String s, @NonNull MoPubErrorCode moPubErrorCode) {
        Log.v(TAG,"onRewardedVideoLoadFailure: " + safedk_MoPubErrorCode_toString_986d9dda29ed1b0ce68cfee0461ead11(moPubErrorCode));
        // The load has ended, so the bridge's request-sent flag is cleared before the delegate
        // hears that no ad is ready.
        mBridge.setRequestSent(false);
        mDelegate.adIsNotReady("mopub-rv");
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String s) {
        Log.v(TAG,"onRewardedVideoLoadSuccess");
        mBridge.setRequestSent(false);
        mDelegate.adIsReady("mopub-rv");
    }

    /**
     * Handled exactly like a close: the flag is cleared, the ad is reported not ready and closed,
     * and a new ad is requested.
     */
    @Override
    public void onRewardedVideoPlaybackError(@NonNull String s, @NonNull MoPubErrorCode moPubErrorCode) {
        Log.v(TAG,"onRewardedVideoPlaybackError: " + safedk_MoPubErrorCode_toString_986d9dda29ed1b0ce68cfee0461ead11(moPubErrorCode));
        mWaitingForClose = false;
        mDelegate.adIsNotReady("mopub-rv");
        mDelegate.adDidClose("mopub-rv");
        mBridge.requestRv();
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String s) {
        // The flag is set before adWillShow, so isWaitingForClose already returns true while the
        // delegate handles that call.
        mWaitingForClose = true;
        Log.v(TAG,"onRewardedVideoStarted");
        mDelegate.adWillShow("mopub-rv");
    }

    /**
     * Returns the error code's toString text, timed between startMeasure and stopMeasure. When the
     * MoPub SDK is disabled it returns the empty String object from DexBridge instead, without
     * calling MoPub.
     */
    public static String safedk_MoPubErrorCode_toString_986d9dda29ed1b0ce68cfee0461ead11(MoPubErrorCode moPubErrorCode){
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubErrorCode;->toString()Ljava/lang/String;");
        if(!DexBridge.isSDKEnabled("com.mopub")){
            return (String)DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubErrorCode;->toString()Ljava/lang/String;");
        String result = moPubErrorCode.toString();
        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/MoPubErrorCode;->toString()Ljava/lang/String;");
        return result;
    }

    /**
     * Returns MoPub's isSuccessful result, timed like the helper above, or false without calling
     * MoPub when the MoPub SDK is disabled.
     */
    public static boolean safedk_MoPubReward_isSuccessful_d76bfaebedc48b07e9a5e386df12e396(MoPubReward moPubReward){
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/MoPubReward;->isSuccessful()Z");
        if(!DexBridge.isSDKEnabled("com.mopub")){
            return false;
        }
        StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/common/MoPubReward;->isSuccessful()Z");
        boolean result = moPubReward.isSuccessful();
        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/common/MoPubReward;->isSuccessful()Z");
        return result;
    }

}
