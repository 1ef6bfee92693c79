// Stand-in for the Vungle SDK: a plain replacement so the project's code runs; not the real SDK.
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementId);
    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);
    void onError(String placementId, Throwable throwable);
}
