/*
 * Adapts a shared Vungle wrapper singleton to the interstitial provider interface for a single
 * placement. The constructor reads the placement id from the attribute JSON, initializes the
 * wrapper, registers the placement and a listener, and starts the wrapper unless rewarded ads are
 * included. The listener drops callbacks for other placements and forwards load, show, click,
 * close and failure events to the delegate, always passing null as the location and this provider
 * as the source. cacheAd asks the wrapper to load, show plays only an ad that is already playable,
 * and stopAds blocks further loads.
 */
package com.privotec.publishingsdk.adsproviders.vungleadsproviders;

import android.app.Activity;
import android.util.Log;

import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;
import com.privotec.wrappers.vungle.TTVungleListener;
import com.privotec.wrappers.vungle.VungleWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class VungleAdsProviders implements InterstitialsAdsProviders {
    private static final String TAG = "VungleAdsProviders";

    private final LocationInternalDelegate mDelegate;
    private String                          mPlacementId    = null;
    private boolean                         mEnabled;


    /**
     * If "placementid" is missing, mPlacementId stays null, and every
     * placementId.equals(mPlacementId) check in the listener then fails, so no events reach the
     * delegate.
     */
    private VungleAdsProviders(Activity activity, String appId, LocationInternalDelegate delegate, JSONObject attributesJSONObject)
     {
        super();
        Log.v(TAG, "interstitial create VungleAdsProviders: " + appId);
        mDelegate = delegate;
        mEnabled = true;

        try {
            mPlacementId = attributesJSONObject.getString("placementid");
        } catch (JSONException e) {
            Log.e(TAG, "failed parsing vungle attributes values. exception - " + e.getMessage());
        }

        VungleWrapper.getInstance().init(activity, appId);
        // The placement is registered right after init and before the listener and start, so the
        // wrapper knows it before any callback can fire.
        VungleWrapper.getInstance().addPlacementId(mPlacementId);

        TTVungleListener listener = new TTVungleListener() {
            @Override
            public void onAdEnd(String placementId, boolean completed, boolean adClicked) {
                Log.v(TAG, "onAdEnd: " + placementId + " ,completed: " + completed + " ,isCTAClicked: " + adClicked);

                // The click is reported before the close, so the delegate sees both in that order
                // for a clicked ad; an unclicked ad only produces onClosed.
                if (placementId.equals(mPlacementId)) {
                    if (adClicked) {
                        mDelegate.onClicked(null, VungleAdsProviders.this);
                    }
                    mDelegate.onClosed(null, VungleAdsProviders.this);
                }
            }

            @Override
            public void onAdLoad(String placementId) {
                if (placementId.equals(mPlacementId)) {
                    Log.v(TAG, "onAdLoad: " + placementId);
                    mDelegate.onLocationLoaded(null, VungleAdsProviders.this);
                }
            }

            @Override
            public void onAdStart(String placementId) {
                if (placementId.equals(mPlacementId)) {
                    Log.v(TAG, "onAdStart: " + placementId);
                    mDelegate.onShown(null, VungleAdsProviders.this);
                }
            }

            @Override
            public void onAutoCacheAdAvailable(String s) {
            }

            // Wrapper init errors are logged only; no delegate callback is made, so a failed init
            // shows up only as later load failures or missing loads.
            @Override
            public void onError(Throwable reason) {
                Log.d(TAG, "Init error: " + reason.getMessage());
            }

            @Override
            public void onLoadedError(String placementId, Throwable throwable) {
                if (placementId.equals(mPlacementId)) {
                    Log.v(TAG, "onLoadedError: " + placementId + " error: " + (throwable != null ? throwable.getMessage() : "null"));
                    // The throwable is not passed on: each load failure reaches the delegate with
                    // the same generic base error code.
                    mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, VungleAdsProviders.this);
                }
            }

            @Override
            public void onShownError(String placementId, Throwable error) {
                if (placementId.equals(mPlacementId)) {
                    Log.v(TAG, "onShownError: " + placementId + " ,reason: " + error.getMessage());
                    mDelegate.onShowFailed(null, VungleAdsProviders.this);
                }
            }

            @Override
            public void onSuccess() {
            }
        };

        VungleWrapper.getInstance().addListener(listener);

        // started here only when rewarded ads are not included
        if(!ServiceManager.instance().getGlobalData().isRewardedAdsIncluded()) {
            VungleWrapper.getInstance().start();
        }

    }//VungleAdsProviders

    public String getName() {
        return "vungle";
    }
    /**
     * Returns true once a load is requested, not once it succeeds; the outcome arrives later
     * through onAdLoad or onLoadedError. After stopAds it returns false without loading.
     */
    public boolean cacheAd() {
        if (!mEnabled) {
            Log.v(TAG, "vungle interstitial stopped, not requesting new interstitial !");
            return false;
        }

        Log.v(TAG, "interstitial cacheAd");
        VungleWrapper.getInstance().loadAd(mPlacementId);

        return true;
    }//cacheAd

    /**
     * When no ad is playable this only logs; the delegate gets no onShowFailed, which is sent only
     * through the listener's onShownError.
     */
    public void show() {
        if (VungleWrapper.getInstance().isAdPlayable(mPlacementId)) {
            Log.v(TAG, "interstitial showInterstitial");
            VungleWrapper.getInstance().playAd(mPlacementId, null);
        } else {
            Log.e(TAG, "vungle interstitial showInterstitial ad not ready!");
        }
    }
    /**
     * Only cacheAd checks the flag; show and the registered listener keep working after this.
     */
    public void stopAds() {
        mEnabled = false;
    }

}//VungleAdsProviders
