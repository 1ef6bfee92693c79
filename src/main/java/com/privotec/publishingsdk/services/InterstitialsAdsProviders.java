/*
 * An interstitial source that caches an ad, shows it and can stop.
 */
package com.privotec.publishingsdk.services;

public interface InterstitialsAdsProviders {
    String getName();

    boolean cacheAd();

    void show();

    void stopAds();
}
