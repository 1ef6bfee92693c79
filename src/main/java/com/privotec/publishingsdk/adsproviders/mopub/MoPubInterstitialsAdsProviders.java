/*
 * Wraps a MoPub interstitial behind the publishing SDK's InterstitialsAdsProviders interface,
 * sending MoPub's load, fail, show, click and dismiss events to a LocationInternalDelegate. The
 * constructor registers a destroy hook, then on the UI thread creates the interstitial, starts
 * MoPub initialization with a consent step, and attaches the event listener. cacheAd and show act
 * on the shared mInterstitial field, so they depend on that UI-thread setup having run. Every
 * MoPub call goes through a static wrapper that logs it, times it with StartTimeStats and returns
 * null or false instead of calling MoPub when DexBridge reports the "com.mopub" SDK disabled.
 */
package com.privotec.publishingsdk.adsproviders.mopub;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

import org.json.JSONObject;

/**
 * One instance owns one MoPubInterstitial for one ad unit key; callers learn its state only
 * through the delegate callbacks, never through return values from show.
 */
public class MoPubInterstitialsAdsProviders implements InterstitialsAdsProviders {

	private static final String TAG = MoPubInterstitialsAdsProviders.class.getSimpleName();
	/**
	 * Written only inside the UI-thread runnable in the constructor, so it stays null until that
	 * runnable runs, and stays null for good when the MoPub SDK is disabled because the init
	 * wrapper then returns null.
	 */
	private MoPubInterstitial mInterstitial;
	/**
	 * Receives every ad event; each callback passes null as the first argument and this provider
	 * as the last, so the delegate identifies the source by provider rather than by location.
	 */
	private final LocationInternalDelegate mDelegate;
	
	
	/**
	 * The same adKey serves as both the interstitial's ad unit id and the SDK configuration key;
	 * the config argument is not read here.
	 */
	public MoPubInterstitialsAdsProviders(final Activity activity, final String adKey, final LocationInternalDelegate delegate, JSONObject config)
	{
		// Registered before the interstitial exists, so onDestroy checks for null: if the activity
		// is destroyed before the runnable ran, or with MoPub disabled, there is nothing to
		// destroy.
		ServiceManager.instance().getAppLifeCycleMgr().register(new AppLifeCycleDelegate() {
			@Override
			public void onDestroy() {
				if (mInterstitial != null) {
					safedk_MoPubInterstitial_destroy_1a9a50238563544dbb094486c595f961(mInterstitial);
				}
			}
		});
		this.mDelegate = delegate;
		// Activity.runOnUiThread runs the block at once when already on the UI thread, otherwise
		// posts it, so from a background thread the constructor can return before mInterstitial is
		// set.
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitial = safedk_MoPubInterstitial_init_a7393241585667bb96ace3f6a2ae0e64(activity, adKey);
                    // When MoPub is disabled the builder wrapper returns null and the build
                    // wrapper returns null without touching it, so the chain yields a null
                    // configuration instead of throwing.
                    SdkConfiguration.Builder builder = safedk_SdkConfiguration$Builder_init_587cdd328aef228e2da8abf215990025(adKey);
                    SdkConfiguration configuration = safedk_SdkConfiguration$Builder_build_66eb735e1243d4728d6b6747fb60ca83(builder);
                    // Initialization completes asynchronously; consent is applied only in the
                    // finish callback, after the interstitial object has already been created.
                    safedk_MoPub_initializeSdk_4623687f29d67ce003373aa2b4c114ca(activity, configuration, new SdkInitializationListener() {

                        @Override
                        public void onInitializationFinished() {
                            PersonalInfoManager personalInformationManager = safedk_MoPub_getPersonalInformationManager_8e1ec155c872d802c9f4a3644d6ec5a0();
                            // The consent decision is looked up under "mopub", the same string
                            // getName returns, and is read each time initialization finishes
                            // rather than at construction.
                            boolean shouldConsent = ServiceManager.instance().getConsentInstructor().shouldConsent("mopub");

                            // A null manager skips the consent step entirely, leaving MoPub's own
                            // consent state as it was.
                            if (personalInformationManager != null) {
                                // Consent is set explicitly both ways: true grants it, false
                                // revokes any earlier grant instead of leaving it untouched.
                                if (shouldConsent) {
                                    safedk_PersonalInfoManager_grantConsent_feac89b38c3924af202deeefdc93e507(personalInformationManager);
                                } else {
                                    safedk_PersonalInfoManager_revokeConsent_5d8f1913dcac60c8953ff00934c754e7(personalInformationManager);
                                }
                            }
                        }
                    });
                    // The listener is attached right after initializeSdk is called, not from its
                    // callback, so events from a load started before initialization finishes still
                    // reach the delegate.
                    safedk_MoPubInterstitial_setInterstitialAdListener_3fc04eca56567ef92d1126b8a1593674(mInterstitial, new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                            mDelegate.onLocationLoaded(null, MoPubInterstitialsAdsProviders.this);
                        }

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                            // Every MoPubErrorCode collapses into the single PSDK_CORE_BASE_ERROR,
                            // so the delegate cannot tell a no-fill from a network failure.
                            mDelegate.onLocationFailed(null, PublishingSDKErrors.PSDK_CORE_BASE_ERROR, MoPubInterstitialsAdsProviders.this);
                        }

                        @Override
                        public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
                            mDelegate.onShown(null, MoPubInterstitialsAdsProviders.this);

                        }

                        @Override
                        public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                            mDelegate.onClicked(null, MoPubInterstitialsAdsProviders.this);
                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                            // Dismissal is the only close signal forwarded; a later cacheAd call
                            // is needed to load the next ad.
                            mDelegate.onClosed(null, MoPubInterstitialsAdsProviders.this);

                        }
                    });
				}
		});
	}

	// MoPub calls go through SafeDK, which logs and times them and skips them when the MoPub SDK is disabled.

	public static void safedk_MoPubInterstitial_destroy_1a9a50238563544dbb094486c595f961(MoPubInterstitial interstitial) {
		// Logging happens before the enabled check, so a call is logged even when it is then
		// skipped.
		Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->destroy()V");
		if (!DexBridge.isSDKEnabled("com.mopub")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->destroy()V");
		interstitial.destroy();
		instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->destroy()V");
	}

	/**
	 * Returns null when MoPub is disabled, which is what leaves mInterstitial null in the
	 * constructor.
	 */
	public static MoPubInterstitial safedk_MoPubInterstitial_init_a7393241585667bb96ace3f6a2ae0e64(Activity activity, String s) {
		Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
		if (!DexBridge.isSDKEnabled("com.mopub")) {
			return null;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
		MoPubInterstitial interstitial = new MoPubInterstitial(activity, s);
		instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
		return interstitial;
	}

	public static void safedk_MoPubInterstitial_setInterstitialAdListener_3fc04eca56567ef92d1126b8a1593674(MoPubInterstitial interstitial, MoPubInterstitial.InterstitialAdListener listener) {
		Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
		if (!DexBridge.isSDKEnabled("com.mopub")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
		interstitial.setInterstitialAdListener(listener);
		instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->setInterstitialAdListener(Lcom/mopub/mobileads/MoPubInterstitial$InterstitialAdListener;)V");
	}

	public static void safedk_MoPub_initializeSdk_4623687f29d67ce003373aa2b4c114ca(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
		Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/MoPub;->initializeSdk(Landroid/content/Context;Lcom/mopub/common/SdkConfiguration;Lcom/mopub/common/SdkInitializationListener;)V");
		if (!DexBridge.isSDKEnabled("com.mopub")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.mopub", "Lcom/mopub/common/MoPub;->initializeSdk(Landroid/content/Context;Lcom/mopub/common/SdkConfiguration;Lcom/mopub/common/SdkInitializationListener;)V");
		MoPub.initializeSdk(context, configuration, listener);
		instance.stopMeasure("Lcom/mopub/common/MoPub;->initializeSdk(Landroid/content/Context;Lcom/mopub/common/SdkConfiguration;Lcom/mopub/common/SdkInitializationListener;)V");
	}

	/**
	 * Passing the null builder from the init wrapper is harmless only because the disabled check
	 * returns first, before builder.build is reached.
	 */
	public static SdkConfiguration safedk_SdkConfiguration$Builder_build_66eb735e1243d4728d6b6747fb60ca83(SdkConfiguration.Builder builder) {
		Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/SdkConfiguration$Builder;->build()Lcom/mopub/common/SdkConfiguration;");
		if (!DexBridge.isSDKEnabled("com.mopub")) {
			return null;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.mopub", "Lcom/mopub/common/SdkConfiguration$Builder;->build()Lcom/mopub/common/SdkConfiguration;");
		SdkConfiguration configuration = builder.build();
		instance.stopMeasure("Lcom/mopub/common/SdkConfiguration$Builder;->build()Lcom/mopub/common/SdkConfiguration;");
		return configuration;
	}

	public static SdkConfiguration.Builder safedk_SdkConfiguration$Builder_init_587cdd328aef228e2da8abf215990025(String s) {
		Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/SdkConfiguration$Builder;-><init>(Ljava/lang/String;)V");
		if (!DexBridge.isSDKEnabled("com.mopub")) {
			return null;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.mopub", "Lcom/mopub/common/SdkConfiguration$Builder;-><init>(Ljava/lang/String;)V");
		SdkConfiguration.Builder builder = new SdkConfiguration.Builder(s);
		instance.stopMeasure("Lcom/mopub/common/SdkConfiguration$Builder;-><init>(Ljava/lang/String;)V");
		return builder;
	}

	/**
	 * Null when disabled; the consent callback guards against that, though with MoPub disabled
	 * initializeSdk is skipped and that callback never fires.
	 */
	public static PersonalInfoManager safedk_MoPub_getPersonalInformationManager_8e1ec155c872d802c9f4a3644d6ec5a0() {
		Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/MoPub;->getPersonalInformationManager()Lcom/mopub/common/privacy/PersonalInfoManager;");
		if (!DexBridge.isSDKEnabled("com.mopub")) {
			return null;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.mopub", "Lcom/mopub/common/MoPub;->getPersonalInformationManager()Lcom/mopub/common/privacy/PersonalInfoManager;");
		PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
		instance.stopMeasure("Lcom/mopub/common/MoPub;->getPersonalInformationManager()Lcom/mopub/common/privacy/PersonalInfoManager;");
		return personalInformationManager;
	}

	public static void safedk_PersonalInfoManager_grantConsent_feac89b38c3924af202deeefdc93e507(PersonalInfoManager manager) {
		Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/PersonalInfoManager;->grantConsent()V");
		if (!DexBridge.isSDKEnabled("com.mopub")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.mopub", "Lcom/mopub/common/privacy/PersonalInfoManager;->grantConsent()V");
		manager.grantConsent();
		instance.stopMeasure("Lcom/mopub/common/privacy/PersonalInfoManager;->grantConsent()V");
	}

	public static void safedk_PersonalInfoManager_revokeConsent_5d8f1913dcac60c8953ff00934c754e7(PersonalInfoManager manager) {
		Logger.d("MoPub|SafeDK: Call> Lcom/mopub/common/privacy/PersonalInfoManager;->revokeConsent()V");
		if (!DexBridge.isSDKEnabled("com.mopub")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.mopub", "Lcom/mopub/common/privacy/PersonalInfoManager;->revokeConsent()V");
		manager.revokeConsent();
		instance.stopMeasure("Lcom/mopub/common/privacy/PersonalInfoManager;->revokeConsent()V");
	}

	/**
	 * False when disabled, which makes cacheAd go on to call the load wrapper, itself a no-op in
	 * that case.
	 */
	public static boolean safedk_MoPubInterstitial_isReady_b313eebbe60f521cfc945f4f94b2c55b(MoPubInterstitial interstitial) {
		Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->isReady()Z");
		if (!DexBridge.isSDKEnabled("com.mopub")) {
			return false;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->isReady()Z");
		boolean ready = interstitial.isReady();
		instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->isReady()Z");
		return ready;
	}

	public static void safedk_MoPubInterstitial_load_2d285f37c11a6505bdc36c5b4e45ef92(MoPubInterstitial interstitial) {
		Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
		if (!DexBridge.isSDKEnabled("com.mopub")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
		interstitial.load();
		instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->load()V");
	}

	/**
	 * MoPub's boolean result is passed back here but the show method below discards it, so a
	 * failed show is visible only through the missing onShown callback.
	 */
	public static boolean safedk_MoPubInterstitial_show_8d1fd2b3f1ea47f767dc0c1b8bee43bb(MoPubInterstitial interstitial) {
		Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
		if (!DexBridge.isSDKEnabled("com.mopub")) {
			return false;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
		boolean show = interstitial.show();
		instance.stopMeasure("Lcom/mopub/mobileads/MoPubInterstitial;->show()Z");
		return show;
	}
	
	@Override
	public String getName() {
		return "mopub";
	}
	
	/**
	 * Loads only when no ad is ready, so repeated calls while an ad is cached do not start another
	 * load; it returns true whether or not a load was started, and the outcome arrives later
	 * through onLocationLoaded or onLocationFailed.
	 */
	@Override
	public boolean cacheAd() {		
		// Precondition: the constructor's runnable must have run; with MoPub enabled and
		// mInterstitial still null, the isReady wrapper dereferences null.
		if (!safedk_MoPubInterstitial_isReady_b313eebbe60f521cfc945f4f94b2c55b(mInterstitial)) {
			safedk_MoPubInterstitial_load_2d285f37c11a6505bdc36c5b4e45ef92(mInterstitial);
		}
		return true;
	}

	/**
	 * Needs the same set-up mInterstitial as cacheAd and should follow a successful load; the
	 * delegate's onShown, not this call, confirms display.
	 */
	@Override
	public void show() {
		safedk_MoPubInterstitial_show_8d1fd2b3f1ea47f767dc0c1b8bee43bb(mInterstitial);
	}

	@Override
	public void stopAds() {
	}
}
