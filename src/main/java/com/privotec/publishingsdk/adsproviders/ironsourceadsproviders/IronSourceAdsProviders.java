/*
 * Adapts the IronSource interstitial SDK to the publishing SDK's InterstitialsAdsProviders
 * contract and reports each ad lifecycle event to a LocationInternalDelegate. The constructor
 * reads an optional instanceId from params, registers a demand-only listener and a regular
 * listener, then initializes the SDK in demand-only mode when an instance id is present or in
 * regular mode otherwise. That same mInstanceId choice later steers cacheAd and show between the
 * two SDK call families. Every SDK call goes through a static wrapper that logs, bails out with a
 * no-op or placeholder when DexBridge reports the SDK disabled, and times the call with
 * StartTimeStats. stopAds clears mEnabled so that later show calls report failure instead of
 * displaying an ad.
 */
package com.privotec.publishingsdk.adsproviders.ironsourceadsproviders;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every delegate callback from this provider passes null as the first argument and this instance
 * as the source, so the delegate tells providers apart by the instance and getName.
 */
public class IronSourceAdsProviders implements InterstitialsAdsProviders {
    private static final String TAG = "IronSourceAdsProviders";

    private final Activity mActivity;
    private final LocationInternalDelegate mDelegate;
    /**
     * Boxed flag read with auto-unboxing in show. Only true and false are ever assigned, so it is
     * never null, and only stopAds sets it to false.
     */
    private Boolean mEnabled = true;
    /**
     * Null selects regular mediation mode; a non-null value selects the demand-only init,
     * readiness check, load and show calls. It is assigned only in the constructor, from params.
     */
    private String mInstanceId = null;
    /**
     * App key handed to the SDK init; when it is null, cacheAd makes no SDK call and still returns
     * true.
     */
    private String mAdKey = null;
    /**
     * Stays null until the advertiser-id task finishes; it is then written on the main thread in
     * onPostExecute.
     */
    private String mUserId = null;

    /**
     * Pushes the consent instructor's current decision for the "ironsource" key into the SDK
     * without needing a provider instance; cacheAd repeats the same call before each load.
     */
    public static void setConsent(Activity iActivity) {
        safedk_IronSource_setConsent_3c0565b1e1b42180ccb4471c1bbf1ba5(ServiceManager.instance().getConsentInstructor().shouldConsent("ironsource"));
    }

    /**
     * Order matters here: params must be parsed before the init branch, because that branch reads
     * mInstanceId. For example, params {"instanceId":"a"} leads to initISDemandOnly with a
     * one-element INTERSTITIAL unit array, while null params, or params without that key, lead to
     * the plain init(activity, appKey). The advertiser-id task starts first but finishes later, so
     * setUserId can reach the SDK after init.
     */
    private IronSourceAdsProviders(Activity activity, String appKey, final LocationInternalDelegate delegate, final JSONObject params) {
        Log.v(TAG, "interstitial create IronSourceAdsProviders: " + appKey);
        mDelegate = delegate;
        mActivity = activity;
        mEnabled = true;
        mAdKey = appKey;
        // The advertiser id is fetched off the main thread. onPostExecute stores the result in
        // mUserId once the lookup finishes and hands it to the SDK.
        new AsyncTask<Void, Void, String>() {
            // Whatever this returns, including the DexBridge placeholder when the SDK is disabled,
            // flows unchanged into onPostExecute.
            public static String safedk_IronSource_getAdvertiserId_ea71bfdf41d70f00eb59b77893743dd1(Context context) {
                Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->getAdvertiserId(Landroid/content/Context;)Ljava/lang/String;");
                if (!DexBridge.isSDKEnabled("com.supersonicads")) {
                    return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
                }
                StartTimeStats stats = StartTimeStats.getInstance();
                stats.startMeasure("com.supersonicads",
                        "Lcom/ironsource/mediationsdk/IronSource;->getAdvertiserId(Landroid/content/Context;)Ljava/lang/String;");
                String advertiserId = IronSource.getAdvertiserId(context);
                stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->getAdvertiserId(Landroid/content/Context;)Ljava/lang/String;");
                return advertiserId;
            }

            @Override
            protected String doInBackground(Void... params) {
                // Runs on the AsyncTask background thread and uses the activity only as a Context
                // for the lookup.
                return safedk_IronSource_getAdvertiserId_ea71bfdf41d70f00eb59b77893743dd1(mActivity);
            }

            @Override
            protected void onPostExecute(String result) {
                // TextUtils.isEmpty treats both null and a zero-length id as missing, so the SDK
                // always receives a non-empty user id: either the looked-up value or the literal
                // fallback.
                if (TextUtils.isEmpty(result)) {
                    mUserId = "userId";
                } else {
                    mUserId = result;
                }
                safedk_IronSource_setUserId_fed58210dec04bfeed97826a8035ebe0(mUserId);
            }
        }.execute();
        // Null params are tolerated. Without the key, mInstanceId stays null and the provider runs
        // in regular mode.
        if (params != null) {
            try {
                if (params.has("instanceId")) {
                    mInstanceId = params.getString("instanceId");
                }
            } catch (JSONException e) {
                // A parse failure is only logged; mInstanceId keeps its null value and the
                // provider falls back to regular mode.
                Log.e(TAG, "failed parsing admob extra values. exception - " + e.getMessage());
            }
        }

        try {
            // Both listeners are registered whatever the mode. Each demand-only callback ignores
            // its instanceId argument and forwards the event to the delegate.
            safedk_IronSource_setISDemandOnlyInterstitialListener_12cd55323f2c7c79e28c9acd11830b56(new ISDemandOnlyInterstitialListener() {
                // Converts the error to text only for the log line; when the SDK is disabled, the
                // DexBridge placeholder is logged instead.
                public static String safedk_IronSourceError_toString_535bf2e88be5553e6caa115041905046(IronSourceError error) {
                    Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceError;->toString()Ljava/lang/String;");
                    if (!DexBridge.isSDKEnabled("com.supersonicads")) {
                        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
                    }
                    StartTimeStats stats = StartTimeStats.getInstance();
                    stats.startMeasure("com.supersonicads",
                            "Lcom/ironsource/mediationsdk/logger/IronSourceError;->toString()Ljava/lang/String;");
                    String text = error.toString();
                    stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceError;->toString()Ljava/lang/String;");
                    return text;
                }

                /**
                 * Invoked when the ad has been clicked.
                 *
                 * @param instanceId the interstitial instance id
                 */
                @Override
                public void onInterstitialAdClicked(String instanceId) {
                    Log.v(TAG, "onInterstitialAdClicked");
                    mDelegate.onClicked(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when Interstitial ad is closed
                 *
                 * @param instanceId the interstitial instance id
                 */
                @Override
                public void onInterstitialAdClosed(String instanceId) {
                    Log.v(TAG, "onInterstitialAdClosed");
                    mDelegate.onClosed(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the ad failed to load.
                 *
                 * @param instanceId the interstitial instance id
                 * @param ironSourceError   - An object which represents the reason of the failure
                 */
                @Override
                public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
                    Log.v(TAG, "onInterstitialAdLoadFailed " + safedk_IronSourceError_toString_535bf2e88be5553e6caa115041905046(ironSourceError));
                    // Every IronSource load error maps to the single PSDK_CORE_BASE_ERROR code;
                    // the error's detail reaches only the log.
                    mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the Interstitial Ad Unit is opened
                 *
                 * @param instanceId the interstitial instance id
                 */
                @Override
                public void onInterstitialAdOpened(String instanceId) {
                    Log.v(TAG, "onInterstitialAdOpened");
                    // In demand-only mode the delegate's onShown is driven by the opened event.
                    // The regular listener drives it from onInterstitialAdShowSucceeded instead.
                    mDelegate.onShown(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the Interstitial is Ready to shown after load function is called
                 *
                 * @param instanceId the interstitial instance id
                 */
                @Override
                public void onInterstitialAdReady(String instanceId) {
                    Log.v(TAG, "onInterstitialAdReady " + mInstanceId);
                    // A successful load reports onLocationLoaded. The delegate learns of readiness
                    // only through this callback, not through cacheAd's return value.
                    mDelegate.onLocationLoaded(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the ad failed to show.
                 * @param instanceId the interstitial instance id
                 * @param ironSourceError   - An object which represents the reason of the failure
                 */
                @Override
                public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
                    Log.v(TAG, "onInterstitialAdShowFailed " + safedk_IronSourceError_toString_535bf2e88be5553e6caa115041905046(ironSourceError));
                    mDelegate.onShowFailed(null, IronSourceAdsProviders.this);
                }
            });


            // Regular-mode listener with the same event-to-delegate mapping as the demand-only
            // one, except for how opened and show-succeeded are handled.
            safedk_IronSource_setInterstitialListener_3da383dc54cba4f2a7babeaa1dc68c9a(new InterstitialListener() {
                public static String safedk_IronSourceError_toString_535bf2e88be5553e6caa115041905046(IronSourceError error) {
                    Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceError;->toString()Ljava/lang/String;");
                    if (!DexBridge.isSDKEnabled("com.supersonicads")) {
                        return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
                    }
                    StartTimeStats stats = StartTimeStats.getInstance();
                    stats.startMeasure("com.supersonicads",
                            "Lcom/ironsource/mediationsdk/logger/IronSourceError;->toString()Ljava/lang/String;");
                    String text = error.toString();
                    stats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceError;->toString()Ljava/lang/String;");
                    return text;
                }

                /**
                 * Invoked when the ad has been clicked.
                 */
                @Override
                public void onInterstitialAdClicked() {
                    Log.v(TAG, "onInterstitialAdClicked");
                    mDelegate.onClicked(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the Interstitial ad closed
                 */
                @Override
                public void onInterstitialAdClosed() {
                    Log.v(TAG, "onInterstitialAdClosed");
                    mDelegate.onClosed(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the ad fails to load.
                 *
                 * @param error - An object which represents the reason of loading failure.
                 */
                @Override
                public void onInterstitialAdLoadFailed(IronSourceError error) {
                    Log.v(TAG, "onInterstitialAdLoadFailed " + safedk_IronSourceError_toString_535bf2e88be5553e6caa115041905046(error));
                    mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the Interstitial Ad opened
                 */
                @Override
                public void onInterstitialAdOpened() {
                    // Only logs. onShown for this path comes from onInterstitialAdShowSucceeded,
                    // so the delegate gets one shown notification per display, not two.
                    Log.v(TAG, "onInterstitialAdOpened");

                }

                /**
                 * Invoked when the Interstitial is Ready to shown after load function is called
                 */
                @Override
                public void onInterstitialAdReady() {
                    Log.v(TAG, "onInterstitialAdReady");
                    mDelegate.onLocationLoaded(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the ad fails to show.
                 *
                 * @param error - An object which represents the reason of the failure.
                 */
                @Override
                public void onInterstitialAdShowFailed(IronSourceError error) {
                    Log.v(TAG, "onInterstitialAdShowFailed " + safedk_IronSourceError_toString_535bf2e88be5553e6caa115041905046(error));
                    mDelegate.onShowFailed(null, IronSourceAdsProviders.this);
                }

                /**
                 * Invoked when the interstitial ad has been shown.
                 */
                @Override
                public void onInterstitialAdShowSucceeded() {
                    Log.v(TAG, "onInterstitialAdShowSucceeded");
                    mDelegate.onShown(null, IronSourceAdsProviders.this);
                }
            });
            // Same branch as cacheAd and show use, so initialization and every later call stay in
            // one mode for the life of the instance.
            if (mInstanceId != null) {
                // The ad-unit array holds only INTERSTITIAL, which is read through the field
                // wrapper.
                safedk_IronSource_initISDemandOnly_d8c75f7c7fc0a72b5d34e07fad2eafe9(mActivity, appKey,
                        new IronSource.AD_UNIT[]{safedk_getSField_IronSource$AD_UNIT_INTERSTITIAL_0551c4a08216b60f5f4e9964306d13b3()});
            } else {
                safedk_IronSource_init_f791becae73e751322027379a23c5441(mActivity, appKey);
            }
        } catch (Exception e) {
            // Any exception from listener registration or init is logged and swallowed, so
            // construction still completes and later cacheAd and show calls still reach the
            // wrappers.
            mEnabled = true;
            Log.v(TAG, "Exception " + e.toString());
        }
    }

    // SafeDK-instrumented wrappers around the IronSource SDK calls.
    public static void safedk_IronSource_initISDemandOnly_d8c75f7c7fc0a72b5d34e07fad2eafe9(Activity activity, String appKey,
            IronSource.AD_UNIT[] adUnits) {
        // Each wrapper below follows the same steps: log the target signature, return early when
        // DexBridge reports the SDK package disabled, otherwise bracket the real SDK call between
        // startMeasure and stopMeasure.
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->initISDemandOnly(Landroid/app/Activity;Ljava/lang/String;[Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;)V");
        // With the SDK disabled, this wrapper does nothing and never reaches IronSource.
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->initISDemandOnly(Landroid/app/Activity;Ljava/lang/String;[Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;)V");
        IronSource.initISDemandOnly(activity, appKey, adUnits);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->initISDemandOnly(Landroid/app/Activity;Ljava/lang/String;[Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;)V");
    }

    /**
     * Used only when no instance id was configured.
     */
    public static void safedk_IronSource_init_f791becae73e751322027379a23c5441(Activity activity, String appKey) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->init(Landroid/app/Activity;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->init(Landroid/app/Activity;Ljava/lang/String;)V");
        IronSource.init(activity, appKey);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->init(Landroid/app/Activity;Ljava/lang/String;)V");
    }

    /**
     * Returns false when the SDK is disabled. cacheAd then calls the load wrapper, which is itself
     * a no-op, and show goes to showFailed, so the delegate receives onShowFailed on the UI
     * thread.
     */
    public static boolean safedk_IronSource_isISDemandOnlyInterstitialReady_8c81aea6afbb69b10005ad0b40a0bf67(String instanceId) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->isISDemandOnlyInterstitialReady(Ljava/lang/String;)Z");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->isISDemandOnlyInterstitialReady(Ljava/lang/String;)Z");
        boolean ready = IronSource.isISDemandOnlyInterstitialReady(instanceId);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->isISDemandOnlyInterstitialReady(Ljava/lang/String;)Z");
        return ready;
    }

    /**
     * Regular-mode counterpart of the readiness check, with the same false result when the SDK is
     * disabled.
     */
    public static boolean safedk_IronSource_isInterstitialReady_c4f5d3a8ce1b852a2e2d758acd576c44() {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->isInterstitialReady()Z");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/IronSource;->isInterstitialReady()Z");
        boolean ready = IronSource.isInterstitialReady();
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->isInterstitialReady()Z");
        return ready;
    }

    /**
     * Returns without a result. The outcome arrives later through the demand-only listener's ready
     * or load-failed callback.
     */
    public static void safedk_IronSource_loadISDemandOnlyInterstitial_5a517a3b763a836725c1042ee0bca30f(String instanceId) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->loadISDemandOnlyInterstitial(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->loadISDemandOnlyInterstitial(Ljava/lang/String;)V");
        IronSource.loadISDemandOnlyInterstitial(instanceId);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->loadISDemandOnlyInterstitial(Ljava/lang/String;)V");
    }

    /**
     * Regular-mode load; its outcome arrives through the InterstitialListener's ready or
     * load-failed callback.
     */
    public static void safedk_IronSource_loadInterstitial_53dcdd939d41bfc787d140dabf1f4af2() {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->loadInterstitial()V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/IronSource;->loadInterstitial()V");
        IronSource.loadInterstitial();
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->loadInterstitial()V");
    }

    /**
     * Reached from both the static setConsent and each cacheAd call.
     */
    public static void safedk_IronSource_setConsent_3c0565b1e1b42180ccb4471c1bbf1ba5(boolean consent) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->setConsent(Z)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/IronSource;->setConsent(Z)V");
        IronSource.setConsent(consent);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->setConsent(Z)V");
    }

    /**
     * A static SDK call. The registration is not tied to this instance's lifetime beyond the
     * listener object it holds.
     */
    public static void safedk_IronSource_setISDemandOnlyInterstitialListener_12cd55323f2c7c79e28c9acd11830b56(ISDemandOnlyInterstitialListener listener) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->setISDemandOnlyInterstitialListener(Lcom/ironsource/mediationsdk/sdk/ISDemandOnlyInterstitialListener;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->setISDemandOnlyInterstitialListener(Lcom/ironsource/mediationsdk/sdk/ISDemandOnlyInterstitialListener;)V");
        IronSource.setISDemandOnlyInterstitialListener(listener);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->setISDemandOnlyInterstitialListener(Lcom/ironsource/mediationsdk/sdk/ISDemandOnlyInterstitialListener;)V");
    }

    /**
     * Registers the regular-mode listener the same way, through a static SDK call.
     */
    public static void safedk_IronSource_setInterstitialListener_3da383dc54cba4f2a7babeaa1dc68c9a(InterstitialListener listener) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->setInterstitialListener(Lcom/ironsource/mediationsdk/sdk/InterstitialListener;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->setInterstitialListener(Lcom/ironsource/mediationsdk/sdk/InterstitialListener;)V");
        IronSource.setInterstitialListener(listener);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->setInterstitialListener(Lcom/ironsource/mediationsdk/sdk/InterstitialListener;)V");
    }

    /**
     * Called from onPostExecute once the advertiser-id fallback has been applied.
     */
    public static void safedk_IronSource_setUserId_fed58210dec04bfeed97826a8035ebe0(String userId) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->setUserId(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->setUserId(Ljava/lang/String;)V");
        IronSource.setUserId(userId);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->setUserId(Ljava/lang/String;)V");
    }

    /**
     * The display result is reported through the demand-only listener (opened, show-failed,
     * closed, clicked), not returned here.
     */
    public static void safedk_IronSource_showISDemandOnlyInterstitial_62bfe28d4689743f0af01f02a066e462(String instanceId) {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->showISDemandOnlyInterstitial(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource;->showISDemandOnlyInterstitial(Ljava/lang/String;)V");
        IronSource.showISDemandOnlyInterstitial(instanceId);
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->showISDemandOnlyInterstitial(Ljava/lang/String;)V");
    }

    /**
     * The regular-mode display result arrives through onInterstitialAdShowSucceeded or
     * onInterstitialAdShowFailed.
     */
    public static void safedk_IronSource_showInterstitial_3ae27daeba09a9814e12829ab27d7297() {
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/IronSource;->showInterstitial()V");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads", "Lcom/ironsource/mediationsdk/IronSource;->showInterstitial()V");
        IronSource.showInterstitial();
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource;->showInterstitial()V");
    }

    /**
     * Even a static field read is routed through DexBridge. When the SDK is disabled, the array
     * built in the constructor holds DexBridge's placeholder instead of the enum constant, but the
     * init wrapper returns before using it.
     */
    public static IronSource.AD_UNIT safedk_getSField_IronSource$AD_UNIT_INTERSTITIAL_0551c4a08216b60f5f4e9964306d13b3() {
        Logger.d("ironSource|SafeDK: SField> Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;->INTERSTITIAL:Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;");
        if (!DexBridge.isSDKEnabled("com.supersonicads")) {
            return (IronSource.AD_UNIT) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.supersonicads",
                "Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;->INTERSTITIAL:Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;");
        IronSource.AD_UNIT adUnit = IronSource.AD_UNIT.INTERSTITIAL;
        stats.stopMeasure("Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;->INTERSTITIAL:Lcom/ironsource/mediationsdk/IronSource$AD_UNIT;");
        return adUnit;
    }

    /**
     * Returns false only when the load wrapper throws. It returns true when a load was issued,
     * when an ad was already ready (no load, and no delegate callback from this call), or when
     * mAdKey is null (no SDK call at all). It does not check mEnabled, so loads continue after
     * stopAds.
     */
    @Override
    public boolean cacheAd() {
        boolean isRequesting = true;
        if (mAdKey != null) {
            // Consent is refreshed before every load, so a change in the consent instructor since
            // construction reaches the SDK before the next request.
            safedk_IronSource_setConsent_3c0565b1e1b42180ccb4471c1bbf1ba5(ServiceManager.instance().getConsentInstructor().shouldConsent("ironsource"));
            if (mInstanceId != null) {
                if (!safedk_IronSource_isISDemandOnlyInterstitialReady_8c81aea6afbb69b10005ad0b40a0bf67(mInstanceId)) {
                    try {
                        safedk_IronSource_loadISDemandOnlyInterstitial_5a517a3b763a836725c1042ee0bca30f(mInstanceId);
                    } catch (Exception e) {
                        isRequesting = false;
                        Log.v(TAG, "Exception " + e.toString());
                    }
                }
            } else {
                if (!safedk_IronSource_isInterstitialReady_c4f5d3a8ce1b852a2e2d758acd576c44()) {
                    try {
                        safedk_IronSource_loadInterstitial_53dcdd939d41bfc787d140dabf1f4af2();
                    } catch (Exception e) {
                        isRequesting = false;
                        Log.v(TAG, "Exception " + e.toString());
                    }
                }
            }
        }
        return isRequesting;
    }

    @Override
    public String getName() {
        // Same key that the consent lookups use.
        return "ironsource";
    }

    @Override
    public void show() {
        // Checks run in a fixed order: mEnabled first, then readiness in the mode chosen by
        // mInstanceId. Each of the three failure paths ends in showFailed, so the delegate gets a
        // failure callback instead of silence.
        if (mEnabled) {
            if (mInstanceId != null) {
                if (safedk_IronSource_isISDemandOnlyInterstitialReady_8c81aea6afbb69b10005ad0b40a0bf67(mInstanceId)) {
                    safedk_IronSource_showISDemandOnlyInterstitial_62bfe28d4689743f0af01f02a066e462(mInstanceId);
                } else {
                    showFailed();
                }
            } else {
                if (safedk_IronSource_isInterstitialReady_c4f5d3a8ce1b852a2e2d758acd576c44()) {
                    safedk_IronSource_showInterstitial_3ae27daeba09a9814e12829ab27d7297();
                } else {
                    showFailed();
                }
            }
        } else {
            showFailed();
        }

    }

    /**
     * Posts the failure notice with runOnUiThread, so delegate callbacks from show arrive on the
     * UI thread. With a null activity or a null delegate, no notification is sent at all.
     */
    void showFailed() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, "interstitial onShowFailed");
                    if (mDelegate != null) {
                        mDelegate.onShowFailed(null, IronSourceAdsProviders.this);
                    }
                }
            });
        }
    }

    @Override
    public void stopAds() {
        // Only flips the flag. Listeners stay registered, so events for an ad already loading or
        // showing still reach the delegate.
        mEnabled = false;
    }

}
