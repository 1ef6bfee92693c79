package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.services.InterstitialsAdsProviders;

/**
 * Hears an interstitial provider's ad events for a location; handed in by the library's caller.
 */
public interface LocationInternalDelegate {
    void onLocationLoaded(String location, InterstitialsAdsProviders provider);

    void onLocationFailed(String location, int error, InterstitialsAdsProviders provider);

    void onShown(String location, InterstitialsAdsProviders provider);

    void onClicked(String location, InterstitialsAdsProviders provider);

    void onClosed(String location, InterstitialsAdsProviders provider);

    void onShowFailed(String location, InterstitialsAdsProviders provider);
}
