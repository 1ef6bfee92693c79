/*
 * Holds one location's settings: its name and optional placement fields, where -1 means unset,
 * plus an in-memory report count and a last-seen timestamp. The last-seen value is kept in local
 * storage under a key built from the name, so it survives new instances and restarts. serialize
 * hands a copy of the configuration, with both counters added, to the script snapshot.
 */
package com.privotec.publishingsdk.psdknativecampaign;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocalStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCampaignLocation {
	
	private static final String PSDK_NATIVE_CAMPAIGN_LOCATION_LAST_SEEN = "lastSeen";
	private final JSONObject mConfig;
	private final String mName;
	private final float mXposition;
	private final float mYposition;
	private final float mWidth;
	private final float mHeight;
	private final int mAngle;
	private long mLastSeen;
	/**
	 * Kept only in memory, so it restarts at zero whenever the location is rebuilt from
	 * configuration.
	 */
	private int mReports = 0;
	private final LocalStorage mLocalStorage;
	private String mCurrentVideoIdPlaying;
	
	public NativeCampaignLocation(PublishingSDKAppInfo appInfo, JSONObject locationConfig) {
		mLocalStorage = new LocalStorage(appInfo.getActivity());
		mConfig = locationConfig;
		ConfigurationFetcherHelper configurationFetcherHelper = new ConfigurationFetcherHelper(mConfig, null);
		mReports = 0;
		mName = configurationFetcherHelper.getString("name");
		mXposition = configurationFetcherHelper.getFloat("positionX", -1);
		mYposition = configurationFetcherHelper.getFloat("positionY", -1);
		mWidth = configurationFetcherHelper.getFloat("sizeW", -1);
		mHeight = configurationFetcherHelper.getFloat("sizeH", -1);
		mAngle = configurationFetcherHelper.getInt("tilt", -1);	
		// The storage key joins "lastSeen", an underscore and the name; -1 is returned when
		// nothing has been stored yet.
		mLastSeen = mLocalStorage.getLong(PSDK_NATIVE_CAMPAIGN_LOCATION_LAST_SEEN + "_" + mName, -1);
	}
	
	public String getCurrentVideoIdPlaying() {
		return mCurrentVideoIdPlaying;
	}
	
	public void setCurrentVideoIdPlaying(String videoId) {
		mCurrentVideoIdPlaying = videoId;
	}
	
	public String getName() {
		return mName;
	}


	public float getXposition() {
		return mXposition;
	}

	public float getYposition() {
		return mYposition;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public int getAngle() {
		return mAngle;
	}

	public JSONObject serialize() {
		try {
			// Reparsing the string gives a separate object, so the keys added below do not change
			// mConfig.
			JSONObject configJson = new JSONObject(mConfig.toString());
			configJson.put("reports", mReports);
			// lastSeen is left out until the location has been seen at least once.
			if (mLastSeen != -1) {
				configJson.put(PSDK_NATIVE_CAMPAIGN_LOCATION_LAST_SEEN, mLastSeen);
			}
			return configJson;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public int getReports() {
		return mReports;
	}
	
	public void setReports(int reports) {
		mReports = reports;
	}
	
	/**
	 * Each call writes to local storage, so the value persists right away.
	 */
	public void setLastSeen(long timestamp) {
		mLastSeen = timestamp;
		mLocalStorage.setLong(PSDK_NATIVE_CAMPAIGN_LOCATION_LAST_SEEN + "_" + mName, mLastSeen);
	}

}
