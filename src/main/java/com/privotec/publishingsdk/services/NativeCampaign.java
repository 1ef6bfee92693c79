package com.privotec.publishingsdk.services;

/**
 * The native-campaign service as the host sees it. onShown, onClicked and onHidden take the video
 * id that getProperties returned.
 */
public interface NativeCampaign {
    boolean showLocation(String locationName, float xPosition, float yPosition, float width, float height, float angle);

    boolean hideLocation(String locationName);

    String getProperties(String locationName);

    boolean isReady(String locationName);

    void onShown(String videoId, String locationName);

    void onClicked(String videoId);

    void onHidden(String videoId);
}
