// Stand-in for the Vungle SDK: a plain replacement so the project's code runs; not the real SDK.
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();
    void onError(Throwable throwable);
    void onAutoCacheAdAvailable(String placementId);
}
