package com.privotec.publishingsdk.services;

/**
 * Hears a banner provider's events; handed in by the library's caller.
 */
public interface AdsProvidersDelegate {
    void requestCompleted();

    void requestFailed();

    void bannerTapped();
}
