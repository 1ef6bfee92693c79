// Stand-in for the MoPub SDK: a plain replacement so the project's code runs; not the real SDK.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
