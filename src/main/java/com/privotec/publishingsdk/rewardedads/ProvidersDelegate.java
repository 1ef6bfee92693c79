package com.privotec.publishingsdk.rewardedads;

/**
 * Base of a provider's SDK listener, which forwards to the rewarded-ads delegate.
 */
public abstract class ProvidersDelegate {
    protected AdsProviderDelegate mDelegate;
    protected boolean mEnabled;
}
