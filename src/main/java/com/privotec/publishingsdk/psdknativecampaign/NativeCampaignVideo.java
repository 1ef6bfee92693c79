/*
 * Plays one campaign video in a VideoView inside a RelativeLayout container placed on the host's
 * layout. The config and the playing flag are guarded by the object's lock, while every view
 * change is posted to the Activity's UI thread, so callers on any thread can show, resume or stop.
 * showLocation records the location and marks the video playing at once, but the view is built
 * later on the UI thread; stop clears the flag at once and removes the view later. Shown, hidden
 * and clicked events go to Analytics with the video's id and its latest location.
 */
package com.privotec.publishingsdk.psdknativecampaign;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One configured campaign video: "id", "path" (a local file or an http(s) URL) and an optional
 * "clickUrl". It plays in a VideoView placed in the container at a location.
 */
public class NativeCampaignVideo {
    private static final String TAG = NativeCampaignVideo.class.getSimpleName();

    private final PublishingSDKAppInfo mAppInfo;
    private final String mVideoId;
    /**
     * Replaced whole by updateConfig; reads of path and clickUrl take the lock.
     */
    private JSONObject mConfig;
    /**
     * Only read and written in code posted to the UI thread.
     */
    private VideoView mVideoView;
    /**
     * The location of the latest showLocation; null before any show, and JSONObject.put with a
     * null value removes the key, so such events carry no location.
     */
    private String mLocation;
    private boolean mPlaying = false;

    public NativeCampaignVideo(PublishingSDKAppInfo appInfo, JSONObject config) throws JSONException {
        mAppInfo = appInfo;
        // A config without "id" throws JSONException here, so every video has an id.
        mVideoId = config.getString("id");
        mConfig = config;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public synchronized void updateConfig(JSONObject config) {
        mConfig = config;
    }

    /**
     * A copy of the configuration: what the JavaScript sees in "content".
     */
    public synchronized JSONObject serialize() {
        try {
            // Copies through a text round trip, so changing the result never reaches the stored
            // config.
            return new JSONObject(mConfig.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public synchronized String getPath(String location) {
        // Null when the config has no "path".
        return mConfig.optString("path", null);
    }

    public boolean isLocalVideo() {
        String path = getPath(mLocation);
        return path != null && !path.startsWith("http://") && !path.startsWith("https://");
    }

    /**
     * Places the video at x, y with width and height as fractions of the main layout, turned by
     * angle degrees, adds the container to the main layout when it is not there, and starts it.
     */
    public boolean showLocation(final String location, final float x, final float y, final float width, final float height,
                                final float angle, final RelativeLayout container, final ViewGroup mainLayout) {
        final String path = getPath(location);
        // Returns false without touching any state when the container, the layout or the path is
        // missing.
        if (container == null || mainLayout == null || path == null) {
            return false;
        }
        // Set before the view exists, so isPlaying turns true at once even though playback starts
        // only when the UI thread runs the posted work.
        synchronized (this) {
            mLocation = location;
            mPlaying = true;
        }
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops any earlier view of this video, so a second show never leaves two views.
                removeView();
                VideoView videoView = new VideoView(mAppInfo.getActivity());
                // Sizes and margins are fractions of the layout's current size: on a 1000x800 px
                // layout, width 0.5 gives 500 px and x 0.1 a 100 px left margin. A layout not yet
                // measured has size 0, giving a 0x0 view.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int) (width * mainLayout.getWidth()), (int) (height * mainLayout.getHeight()));
                params.leftMargin = (int) (x * mainLayout.getWidth());
                params.topMargin = (int) (y * mainLayout.getHeight());
                videoView.setLayoutParams(params);
                // Turns the view by angle degrees about its centre, the default pivot.
                videoView.setRotation(angle);
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickedNewImpl();
                    }
                });
                if (isLocalVideo()) {
                    videoView.setVideoPath(path);
                } else {
                    videoView.setVideoURI(Uri.parse(path));
                }
                container.addView(videoView);
                // The container joins the main layout only on the first show; later shows reuse
                // it.
                if (container.getParent() == null) {
                    mainLayout.addView(container);
                }
                mVideoView = videoView;
                videoView.start();
            }
        });
        // True means the show was queued, not that playback has started.
        return true;
    }

    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Restarts the shown video after the app returns.
     */
    public void resume() {
        // Does nothing once stop has removed the view.
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoView != null) {
                    mVideoView.start();
                }
            }
        });
    }

    /**
     * Stops the video and removes its view; returns whether it was playing.
     */
    public boolean stop() {
        boolean wasPlaying;
        synchronized (this) {
            // Read and cleared under one lock, so of two concurrent stops only one sees true.
            wasPlaying = mPlaying;
            mPlaying = false;
        }
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeView();
            }
        });
        return wasPlaying;
    }

    /**
     * Must run on the UI thread; it is only called from posted runnables.
     */
    private void removeView() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            if (mVideoView.getParent() != null) {
                ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
            }
            mVideoView = null;
        }
    }

    public void onShown() {
        logEvent("nativeCampaignVideoShown");
    }

    public void onHidden() {
        logEvent("nativeCampaignVideoHidden");
    }

    /**
     * Logs the click and opens the video's click URL when its configuration has one.
     */
    public void onClickedNewImpl() {
        logEvent("nativeCampaignVideoClicked");
        String clickUrl;
        synchronized (this) {
            // Null when the config has no "clickUrl", and then no Activity is started.
            clickUrl = mConfig.optString("clickUrl", null);
        }
        if (clickUrl != null) {
            Activity activity = mAppInfo.getActivity();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
        }
    }

    private void logEvent(String eventName) {
        JSONObject params = new JSONObject();
        try {
            params.put("videoId", mVideoId);
            params.put("location", mLocation);
        } catch (JSONException e) {
            Log.e(TAG, "logEvent failed to put params: " + e.getMessage());
        }
        // Goes through the shared Analytics service, so ServiceManager.start must have run; before
        // that getAnalytics returns null.
        ServiceManager.instance().getAnalytics().logEvent(2L, eventName, params, false);
    }
}
