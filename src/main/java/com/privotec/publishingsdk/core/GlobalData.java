package com.privotec.publishingsdk.core;

import org.json.JSONObject;

/**
 * Values shared by the services: the player's level, which the host sets, and whether the
 * configuration includes rewarded ads (a "rewardedAds" section).
 */
public class GlobalData {
    private final boolean mRewardedAdsIncluded;
    private int mLevel = 0;

    public GlobalData(JSONObject config) {
        mRewardedAdsIncluded = config.has("rewardedAds");
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public boolean isRewardedAdsIncluded() {
        return mRewardedAdsIncluded;
    }
}
