/*
 * A banner source: builds its view around a delegate, reports its size, takes a key and
 * orientation, and requests ads.
 */
package com.privotec.publishingsdk.services;

import android.view.View;

public interface AdsProviders {
    View createAdView(AdsProvidersDelegate delegate);

    int getHeight();

    int getWidth();

    void setAdKey(String adKey, String orientation);

    void requestAd();
}
