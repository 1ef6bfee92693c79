/*
 * Mirrors the SDK's init, load and play callbacks; listeners hear every placement's events, so
 * each one checks the placement id itself.
 */
package com.privotec.wrappers.vungle;

/**
 * Hears every Vungle SDK callback that VungleWrapper receives.
 */
public interface TTVungleListener {
    void onSuccess();

    void onError(Throwable reason);

    void onAutoCacheAdAvailable(String placementId);

    void onAdLoad(String placementId);

    void onLoadedError(String placementId, Throwable throwable);

    void onAdStart(String placementId);

    /**
     * adClicked carries the SDK's call-to-action click flag.
     */
    void onAdEnd(String placementId, boolean completed, boolean adClicked);

    void onShownError(String placementId, Throwable error);
}
