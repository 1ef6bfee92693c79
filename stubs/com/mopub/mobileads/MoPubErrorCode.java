// Stand-in for the MoPub SDK: a plain replacement so the project's code runs; not the real SDK.
package com.mopub.mobileads;

public enum MoPubErrorCode { NO_CONNECTION, VIDEO_PLAYBACK_ERROR }
