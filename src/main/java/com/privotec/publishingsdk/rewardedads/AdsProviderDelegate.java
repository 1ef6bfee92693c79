package com.privotec.publishingsdk.rewardedads;

/**
 * Hears a rewarded-video provider's events, each under the provider's name; handed in by the
 * library's caller.
 */
public interface AdsProviderDelegate {
    void registerProvider(String providerName);

    void adIsReady(String providerName);

    void adIsNotReady(String providerName);

    void adWillShow(String providerName);

    void adShouldReward(String providerName);

    void adShouldNotReward(String providerName);

    void adDidClose(String providerName);
}
