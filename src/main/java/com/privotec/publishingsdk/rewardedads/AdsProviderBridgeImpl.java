/*
 * Subclasses name the provider, set it up from the delegate, configuration helper and activity,
 * check credentials, report readiness, show ads and follow the host's pause and resume. The base
 * only holds the name, the SDK listener and an enabled flag that starts false.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;

import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;

/**
 * Base of a rewarded-video provider: its name, its SDK listener and whether it is enabled.
 */
public abstract class AdsProviderBridgeImpl {
    protected String mName;
    protected ProvidersDelegate mProviderDelegate;
    protected boolean mEnabled = false;

    public abstract String getName();

    public abstract void init(AdsProviderDelegate providerDelegate, ConfigurationFetcherHelper configurationFetcherHelper, Activity activity);

    public abstract boolean validateCredentials(ConfigurationFetcherHelper configurationFetcherHelper);

    public abstract boolean internalIsAdReady();

    public abstract boolean isAdReady();

    public abstract boolean showAd();

    public abstract void onPaused();

    public abstract void onResume(AppLifeCycleResumeState appLifeCycleResumeState);
}
