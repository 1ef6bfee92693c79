/*
 * Wraps a MoPub banner as an ad provider: the constructor starts the MoPub SDK, applies the
 * consent choice once initialization finishes, and builds one banner view whose load results go to
 * the delegate. createAdView supplies that delegate, places the view in a full-size layout and
 * picks the reported banner size, so it must run before requestAd. Each requestAd starts one load,
 * and the outcome comes back through the banner listener or, offline, through a background thread.
 * The view is destroyed through the app lifecycle manager.
 */
package com.privotec.publishingsdk.adsproviders.mopub;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.services.AdsProviders;
import com.privotec.publishingsdk.services.AdsProvidersDelegate;
import com.privotec.publishingsdk.services.ConsentInstructor;

public class MoPubAdsProviders implements AdsProviders {

    private final String mOrientation;
    private final Activity mActivity;
    private MoPubView mMoPubView;
    /**
     * Set only by createAdView; every listener callback and the offline path in requestAd call it
     * without a null check.
     */
    private AdsProvidersDelegate mDelegate;
    /**
     * Width and height stay 0 until createAdView has run.
     */
    private int mWidth;
    private int mHeight;
    private String mAdKey;

    private static final String TAG = MoPubAdsProviders.class.getSimpleName();


    /******************
     Class methods
     ******************/
    public MoPubAdsProviders(Activity activity, String adKey, String orientation) {

        // The hook captures this instance, so the banner is destroyed when the app lifecycle
        // reports onDestroy, provided the view still exists.
        ServiceManager.instance().getAppLifeCycleMgr().register(new AppLifeCycleDelegate() {
            @Override
            public void onDestroy() {
                if (mMoPubView != null) {
                    mMoPubView.destroy();
                }
            }
        });

        mActivity = activity;
        mOrientation = orientation;
        mAdKey = adKey;

        // Initialization finishes later, so consent is set in the callback rather than here; the
        // same key serves as the SDK configuration id and the banner's ad unit id.
        MoPub.initializeSdk(mActivity, new SdkConfiguration.Builder(mAdKey).build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
                ConsentInstructor consentInstructor = ServiceManager.instance().getConsentInstructor();

                if (personalInfoManager != null) {
                    // Unlike setConsent, this grants consent even if it was already explicitly
                    // given.
                    if (consentInstructor.shouldConsent("mopub")) {
                        personalInfoManager.grantConsent();
                    } else {
                        personalInfoManager.revokeConsent();
                    }
                }
            }
        });

        // The view is built here regardless of whether SDK initialization has finished, so it is
        // non-null for the rest of the object's life.
        mMoPubView = new MoPubView(activity);
        mMoPubView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        mMoPubView.setAdUnitId(mAdKey);
        // With autorefresh off, a new ad loads only when requestAd calls loadAd.
        mMoPubView.setAutorefreshEnabled(false);
        mMoPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                Log.v(TAG, "onBannerLoaded");
                // Load success, failure and taps are each forwarded one-to-one to the delegate.
                mDelegate.requestCompleted();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Log.v(TAG, "onBannerFailed");
                mDelegate.requestFailed();
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                Log.v(TAG, "onBannerClicked");
                mDelegate.bannerTapped();
            }

            // Expand and collapse events are not reported to the delegate.
            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });
    }

    public static void setConsent(final Activity activity) {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        ConsentInstructor consentInstructor = ServiceManager.instance().getConsentInstructor();

        // If the SDK returns no manager, consent is left unchanged.
        if (personalInfoManager != null) {
            if (consentInstructor.shouldConsent("mopub")) {
                // Only grant when consent has not already been given explicitly
                if (!personalInfoManager.getPersonalInfoConsentStatus().equals(ConsentStatus.EXPLICIT_YES)) {
                    personalInfoManager.grantConsent();
                }
            } else {
                personalInfoManager.revokeConsent();
            }
        }
    }


    /************************************
     AdsProviders interface Overrides
     ************************************/
    @Override
    public View createAdView(AdsProvidersDelegate delegate) {
        mDelegate = delegate;

        // Each call builds a new wrapper layout around the same banner view.
        RelativeLayout layout = new RelativeLayout(mActivity);
        layout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

        if (mMoPubView != null) {
            layout.addView(mMoPubView);
        }

        // For example, BannerSizeMedium gives 480 by 60; any size other than large or medium falls
        // to 320 by 50. These numbers are only reported through the getters, and the banner itself
        // keeps filling the layout.
        switch (Utils.calculateBannerSize(mActivity, mOrientation)) {
            case BannerSizeLarge:
                mWidth = 720;
                mHeight = 90;
                break;
            case BannerSizeMedium:
                mWidth = 480;
                mHeight = 60;
                break;
            default:
                mWidth = 320;
                mHeight = 50;
                break;
        }

        return layout;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public void setAdKey(String adKey, String orientation) {
        mAdKey = adKey;
        mMoPubView.setAdUnitId(mAdKey);
    }

    @Override
    public void requestAd() {

        if (!Utils.isNetworkAvailable(mActivity)) {
            // Without network, the failure reaches the delegate on a new background thread, not
            // the caller's thread, and no load is started, so it is reported once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mDelegate.requestFailed();
                }
            }).start();
            return;
        }

        // The result arrives later through the banner listener, not from this call.
        if (mMoPubView != null) {
            mMoPubView.loadAd();
        }
    }

}
