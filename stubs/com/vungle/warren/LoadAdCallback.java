// Stand-in for the Vungle SDK: a plain replacement so the project's code runs; not the real SDK.
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);
    void onError(String placementId, Throwable throwable);
}
