/*
 * Keeps a registry of campaign videos keyed by video id, builds and refreshes it from a JSON
 * array, and sends show, click, hide, resume and stop requests to the matching video. The map is
 * only read or changed while synchronized on the manager. Bulk operations copy it under the lock
 * and then call the videos outside it. A full-screen transparent RelativeLayout container is built
 * on the UI thread and handed, with the main layout, to each video's showLocation. stop and
 * stopWithId empty that container and detach it from the main layout on the UI thread.
 */
package com.privotec.publishingsdk.psdknativecampaign;

import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCampaignVideoMgr {
    protected static final String TAG = NativeCampaignVideoMgr.class.getSimpleName();
    private final PublishingSDKAppInfo mAppInfo;
    private RelativeLayout mContainerView;
    /**
     * Keyed by each video's getVideoId value; setConfig is the only method that adds or removes
     * entries.
     */
    private final Map<String,NativeCampaignVideo> mVideos = new HashMap<>();
    private final ViewGroup mMainLayout;

    public NativeCampaignVideoMgr(PublishingSDKAppInfo appInfo, ViewGroup mainLayout) {
        mAppInfo = appInfo;
        mMainLayout = mainLayout;
        // View objects are built on the activity's UI thread, so the container is assigned when
        // this runnable runs, not before the constructor returns.
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mContainerView = new RelativeLayout(mAppInfo.getActivity());
                mContainerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mContainerView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * A null id returns null without logging; an id with no entry logs an error and returns null.
     * The click, hide, show and properties calls all go through this lookup.
     */
    private NativeCampaignVideo getVideo(String videoId) {
        if (videoId == null) {
            return null;
        }
        NativeCampaignVideo video;
        synchronized (this) {
            video = mVideos.get(videoId);
        }
        if (video == null) {
            Log.e(TAG, "NativeCampaignVideoMgr::showLocation no configured video with id " + videoId);
        }
        return video;
    }

    /**
     * Returns an object holding videoId, the video's path for this location and its localFile
     * flag, or null for an unknown id. If a put throws, the partly filled object is still
     * returned.
     */
    public JSONObject getProperties(String location, String videoId) {
        NativeCampaignVideo video = getVideo(videoId);

        if (video != null) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("videoId", videoId);
                properties.put("path", video.getPath(location));
                properties.put("localFile", video.isLocalVideo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return properties;
        }
        return null;
    }

    void onClicked(String videoId) {
        NativeCampaignVideo video = getVideo(videoId);
        if (video != null) {
            video.onClickedNewImpl();
        }
    }

    void onHidden(String videoId) {
        NativeCampaignVideo video = getVideo(videoId);
        if (video != null) {
            video.onHidden();
        }
    }

    /**
     * Only videos that report they are playing get resume; idle ones are left alone.
     */
    public void onResume() {
        Map<String,NativeCampaignVideo> videos;
        synchronized (this) {
            videos = new HashMap<>(mVideos);
        }
        for (NativeCampaignVideo video:videos.values()) {
            if (video.isPlaying()) {
                video.resume();
            }
        }
    }

    /**
     * The return value tells the caller whether a configured video was found and notified.
     */
    boolean onShown(String videoId) {
        NativeCampaignVideo video = getVideo(videoId);
        if (video != null) {
            video.onShown();
            return true;
        }
        return false;
    }

    /**
     * Ids are copied first and each video is looked up again under the lock, so a video that
     * setConfig removes in between is skipped rather than put as null.
     */
    public JSONArray serialize() {
        JSONArray config = new JSONArray();
        HashSet<String> videoIds;
        synchronized (this) {
            videoIds = new HashSet<>(mVideos.keySet());
        }
        for (String videoId: videoIds){
            NativeCampaignVideo video;
            synchronized (this) {
                video = mVideos.get(videoId);
            }
            if (video!=null) {
                config.put(video.serialize());
            }
        }
        return config;
    }

    /**
     * Merges the new config into the map: known ids are updated in place, new ids are added, and
     * ids missing from the array are stopped and removed. Example: map {a, b} and array [a, c]
     * gives a updated, c added, and b stopped and removed. An entry whose parsing throws
     * JSONException is logged and skipped.
     */
    public void setConfig(JSONArray array) {
        if (array==null) {
            Log.e(TAG,"NativeCampaignVideoMgr::setConfig no content configured");
            return;
        }
        synchronized (this) {
            HashSet<String> newIds = new HashSet<>();
            for (int i=0; i < array.length(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    NativeCampaignVideo video = new NativeCampaignVideo(mAppInfo, object);
                    newIds.add(video.getVideoId());

                    NativeCampaignVideo oldVideo = mVideos.get(video.getVideoId());
                    if (oldVideo!=null) {
                        oldVideo.updateConfig(object);
                    } else {
                        mVideos.put(video.getVideoId(),video);
                    }

                } catch (JSONException e) {
                    Log.e(TAG,"failed to parse json for video. exception - " + e.getMessage());
                }
            }
            // The keys are copied because removing entries while iterating the live key set would
            // throw ConcurrentModificationException.
            HashSet<String> oldIds = new HashSet<>(mVideos.keySet());
            for (String oldId:oldIds) {
                if (!newIds.contains(oldId)) {
                    NativeCampaignVideo video = mVideos.get(oldId);
                    video.stop();
                    mVideos.remove(oldId);
                }
            }
        }
    }

    /**
     * Returns false for a null or unknown id; otherwise the video's own showLocation result is
     * returned, using the shared container and the main layout.
     */
    public boolean showLocation(String locationId, String videoId, float x, float y, float width, float height, float angle) {

        if (videoId == null) {
            return false;
        }
        NativeCampaignVideo video;
        synchronized (this) {
            video = mVideos.get(videoId);
        }

        if (video == null) {
            Log.e(TAG,"NativeCampaignVideoMgr::showLocation no configured video with id " + videoId);
            return false;
        }

        return video.showLocation(locationId,x,y,width,height,angle,mContainerView,mMainLayout);
    }

    /**
     * Stops every playing video first, then on the UI thread empties the container and removes it
     * from the main layout. The null checks cover a call made before the constructor's runnable
     * has built the container.
     */
    public void stop() {
        Map<String,NativeCampaignVideo> videos;
        synchronized (this) {
            videos = new HashMap<>(mVideos);
        }
        for (NativeCampaignVideo video : videos.values()) {
            if (video.isPlaying()) {
                video.stop();
            }
        }

        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContainerView != null) {
                    mContainerView.removeAllViews();
                }

                if (mMainLayout != null && mContainerView!=null) {
                    mMainLayout.removeView(mContainerView);
                }
            }
        });
    }

    /**
     * Returns the video's stop result, or false when the id is unknown. The container is torn down
     * only if no video is still playing afterwards, so other videos on screen keep their views.
     */
    public boolean stopWithId(String videoId) {
        NativeCampaignVideo video;
        boolean retVal=false;

        synchronized (this) {
           video = mVideos.get(videoId);
        }

        if (video != null) {
            retVal = video.stop();
        }

        Map<String,NativeCampaignVideo> videos;
        boolean noOtherVideoPlaying=true;
        synchronized (this) {
            videos = new HashMap<>(mVideos);
        }
        for (NativeCampaignVideo v : videos.values()) {
            if (v.isPlaying()) {
                noOtherVideoPlaying=false;
                break;
            }
        }
        if (noOtherVideoPlaying) {
            mAppInfo.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mContainerView != null) {
                        mContainerView.removeAllViews();
                    }

                    if (mMainLayout != null && mContainerView!=null) {
                        mMainLayout.removeView(mContainerView);
                    }
                }
            });
        }
        return retVal;
    }
}
