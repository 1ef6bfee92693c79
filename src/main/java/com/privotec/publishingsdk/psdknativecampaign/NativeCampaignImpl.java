/*
 * Places videos at configured screen locations. Configuration supplies an enable flag, a list of
 * locations, a script URL and a content array; these are loaded in the constructor and again each
 * time the configuration fetcher reports a fetch. Each show, readiness or properties request
 * passes the same gates: SDK ready, no no-ads purchase, enabled, script code loaded and location
 * known. It then builds a JSON snapshot of configuration, locations, content and session figures,
 * and the script manager turns that snapshot into a video id. The video manager shows that video
 * or describes it. Most reads and writes of the location map and the per-location playing id
 * happen under this instance's lock.
 */
package com.privotec.publishingsdk.psdknativecampaign;

import android.util.Log;
import android.view.ViewGroup;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.InternalDisableable;
import com.privotec.publishingsdk.services.NativeCampaign;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCampaignImpl extends AppLifeCycleDelegate
implements ConfigurationFetcherDelegate, NativeCampaign, InternalDisableable {

	/*
	 * NativeCampaign service configuration properties
	 */ 
	private static final String PSDK_NATIVE_CAMPAIGN_ENABLED = "enable";
	private static final String PSDK_NATIVE_CAMPAIGN_LOCATIONS = "locations";
	private static final String PSDK_NATIVE_CAMPAIGN_JAVASCRIPT = "javascriptUrl";
	private static final String PSDK_NATIVE_CAMPAIGN_CONTENT = "content";
	
	/*
	 * Javascript execution environment properties
	 */
	private static final String PSDK_NATIVE_CAMPAIGN_LOCATION_NAME = "locationName";
	private static final String PSDK_NATIVE_CAMPAIGN_SESSION_NUMBER = "sessionNumber";
	private static final String PSDK_NATIVE_CAMPAIGN_SESSION_TIME = "sessionTime";
	private static final String PSDK_NATIVE_CAMPAIGN_GLOBAL_TIME = "globalTime";
	private static final String PSDK_NATIVE_CAMPAIGN_LEVEL = "level";
		
	protected final PublishingSDKAppInfo mAppInfo;
	protected final JavacriptManager mJsMgr;
	
	protected final NativeCampaignVideoMgr mVideoMgr;
	protected Boolean mNoAdsPurchased;
	protected Boolean enabled;
	
	protected final Map<String,NativeCampaignLocation> mLocations;
	protected final ConfigurationFetcherHelper mConfigurationFetcherHelper;
	protected final static String TAG = NativeCampaignImpl.class.getSimpleName();
	
	public NativeCampaignImpl(JSONObject config, AppLifeCycleMgr lifecycleMgr, PublishingSDKAppInfo appInfo, ViewGroup container) {
	
		lifecycleMgr.register(this);
		mAppInfo = appInfo;
		mJsMgr = new JavacriptManager(appInfo);
		mVideoMgr = new NativeCampaignVideoMgr(appInfo, container);
		mLocations = new HashMap<String,NativeCampaignLocation>();
		
		mConfigurationFetcherHelper = new ConfigurationFetcherHelper(config, "nativeCampaign");
		// A missing "enable" key counts as enabled.
		enabled = mConfigurationFetcherHelper.getBool(PSDK_NATIVE_CAMPAIGN_ENABLED, true);
		mNoAdsPurchased = false;
		
		// Unlike initialize, the constructor loads locations, script URL and content even when the
		// service is disabled.
		updateLocations();
		mJsMgr.setUrl(mConfigurationFetcherHelper.getString(PSDK_NATIVE_CAMPAIGN_JAVASCRIPT));
		mVideoMgr.setConfig(mConfigurationFetcherHelper.getJSONArray(PSDK_NATIVE_CAMPAIGN_CONTENT));
	
		// After this subscription, every fetch result calls onConfigurationFetched, which reruns
		// initialize and rebuilds the state set up above.
		ServiceManager.instance().getConfigurationFetcher().addConfigurationFetcherDelegate(this);
	}
	
	/**
	 * Returns false when a gate fails, when the script picks no video or when the video manager
	 * fails. Returns true without showing anything when the location already has a video playing,
	 * so repeated calls do not stack videos.
	 */
	@Override
	public boolean showLocation(String locationName, float xPosition, float yPosition, float width, float height, float angle) { 
		synchronized (this) {
			if (!ServiceManager.instance().getAppLifeCycleMgr().isPsdkReady()) {
				Log.e(TAG, "NativeCampaignImpl::showLocation - psdk is not ready");
				return false;
			}
			
			if (mNoAdsPurchased) {
				Log.e(TAG, "NativeCampaignImpl::showLocation - service is disabled due to noAds purchase");
				return false;
			}
			
			if (!enabled) {
				Log.e(TAG, "NativeCampaignImpl::showLocation - service is disabled due to configuration");
				return false;
			}
			
			if (mJsMgr.getJsCode() == null) {
				Log.e(TAG, "NativeCampaignImpl::showLocation - missing JS code, will not show");
				return false;
			}
			
			NativeCampaignLocation location = mLocations.get(locationName);
			if (location == null) {
				Log.e(TAG, "NativeCampaignImpl::showLocation - location " + locationName + " is not configured");
				return false;
			}
			
			if (location.getCurrentVideoIdPlaying() != null) {
				Log.e(TAG, "NativeCampaignImpl::showLocation - location is already shown");				
				return true;
			}
				
			// The report count rises before the script runs, so the snapshot it reads includes
			// this request. The count stays raised even if no video is returned.
			location.setReports(location.getReports() + 1);
			
			String videoId = mJsMgr.getVideoId(serialize(locationName));
			if (videoId == null) {
				Log.e(TAG, "NativeCampaignImpl::showLocation - JS code did not return video");				
				return false;
			}
			
			// A location field of -1 means the configuration did not set it, so the caller's value
			// is used. For example, configured positionX 0.2 with a caller value of 0.5 gives 0.2;
			// with no positionX configured it gives 0.5.
			float x = location.getXposition() != -1 ? location.getXposition() : xPosition;
			float y = location.getYposition() != -1 ? location.getYposition() : yPosition;
			float w = location.getWidth() != -1 ? location.getWidth() : width;
			float h = location.getHeight() != -1 ? location.getHeight() : height;
			float a = location.getAngle() != -1 ? location.getAngle() : angle;
			
			Boolean result = mVideoMgr.showLocation(locationName, videoId, x, y, w, h, a); 
			// Last-seen time and playing id are recorded only on success, so a failed show leaves
			// the location free to be tried again.
			if (result) {
				location.setLastSeen(new DateTime().getMillis());
				location.setCurrentVideoIdPlaying(videoId);
			}
			
			return result;
		}
	}

	/**
	 * Adds locations, content, the requested location name, session number, times and level to the
	 * helper's configuration object. On JSONException it returns null, and callers pass that null
	 * straight to the script manager.
	 */
	protected JSONObject serialize(String locationName) {
		JSONObject configJson;
		try {
			configJson = mConfigurationFetcherHelper.getJSONObject();
			configJson.put(PSDK_NATIVE_CAMPAIGN_LOCATIONS, serializeLocations());
			configJson.put(PSDK_NATIVE_CAMPAIGN_CONTENT, mVideoMgr.serialize());
			configJson.put(PSDK_NATIVE_CAMPAIGN_LOCATION_NAME, locationName);
			configJson.put(PSDK_NATIVE_CAMPAIGN_SESSION_NUMBER, ServiceManager.instance().getAppLifeCycleMgr().getSessionNumber());
			// Milliseconds are turned into whole seconds: 125400 ms becomes 125.
			configJson.put(PSDK_NATIVE_CAMPAIGN_SESSION_TIME, (int) (ServiceManager.instance().getPsdkTimeManager().getTotalSessionTime()/1000l));
			configJson.put(PSDK_NATIVE_CAMPAIGN_GLOBAL_TIME, (int) (ServiceManager.instance().getPsdkTimeManager().getTotalGameTime()/1000l));
			configJson.put(PSDK_NATIVE_CAMPAIGN_LEVEL, ServiceManager.instance().getGlobalData().getLevel());
			return configJson;
		} catch (JSONException e) {
			Log.e(TAG, "failed to serialize info. exception - " + e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Synchronizes on this instance; showLocation and getProperties already hold that lock, and
	 * Java locks are reentrant, so the nested call does not block.
	 */
	protected JSONArray serializeLocations() {
		JSONArray locations = new JSONArray();
		
		synchronized (this) {
			if (mLocations != null) {
				for (NativeCampaignLocation loc : mLocations.values()) {
					locations.put(loc.serialize());
				}
			}
		}
		
		return locations;
	}
	
	@Override
	public void onHidden(String videoId) {
		if (mVideoMgr != null) {
			mVideoMgr.onHidden(videoId);
		}
	}
	
	@Override
	public void onClicked(String videoId) {
		if (mVideoMgr != null) {
			mVideoMgr.onClicked(videoId);
		}
	}
	
	/**
	 * Unknown location names are ignored. Last-seen is refreshed only when the video manager's
	 * onShown returns true.
	 */
	@Override
	public void onShown(String videoId, String locationName) {
		NativeCampaignLocation location = mLocations.get(locationName);
		if (location == null)
			return;
		
		if (mVideoMgr != null) {
			if (mVideoMgr.onShown(videoId)) {
				location.setLastSeen(new DateTime().getMillis());
			}
		}
	}
	
	/**
	 * Rebuilds the location map from the configuration array. If the array is absent, the current
	 * map is kept as it is.
	 */
	public void updateLocations() {
		synchronized (this) {
			JSONArray locations = mConfigurationFetcherHelper.getJSONArray(PSDK_NATIVE_CAMPAIGN_LOCATIONS);
			if (locations == null) {
				Log.e(TAG, "NativeCampaignImpl::updateLocations - no locations found locally or remotely");
				return;
			}
			
			// The old map is copied before clearing so that a location with the same name keeps
			// its playing video id. This lets hideLocation stop a video that was started before
			// the reload. New objects start with zero reports and read last-seen again from
			// storage.
			Map<String, NativeCampaignLocation> oldLocations = new HashMap<String, NativeCampaignLocation>(mLocations);
			mLocations.clear();
			for (int i = 0; i < locations.length(); i++) {
				try {
					// Entries that are not objects are skipped. An entry without "name" throws, is
					// logged and skipped, and the loop goes on. If two entries share a name, the
					// later one replaces the earlier.
					Object l = locations.get(i);
					if (l != null && l instanceof JSONObject) {
						JSONObject locationJson = (JSONObject)l;
						String locationName = locationJson.getString("name");
						NativeCampaignLocation location = new NativeCampaignLocation(mAppInfo, locationJson);
						
						NativeCampaignLocation oldLocation = oldLocations.get(locationName);					
						if (oldLocation != null) {
							location.setCurrentVideoIdPlaying(oldLocation.getCurrentVideoIdPlaying());
						}
						mLocations.put(locationName, location);
					}
				} catch (JSONException e) {
					Log.e(TAG, "failed to parse locations json. exception - " + e.getMessage());
				}
			}
			
		}
	}
	
	@Override
	public void onResume(AppLifeCycleResumeState state, Object activity) {
		// Resume is passed to the video manager only while the service is enabled.
		if (enabled) {
			mVideoMgr.onResume();
		}
	}
	
	/**
	 * The playing id is cleared before stopping, so the location can be shown again whatever
	 * stopWithId returns. If nothing was playing, stopWithId receives null.
	 */
	@Override
	public boolean hideLocation(String locationName) {
		synchronized (this) {
			if (mVideoMgr == null) 
				return false;
			
			NativeCampaignLocation location = mLocations.get(locationName);
			if (location == null)
				return false;
			
			String videoId = location.getCurrentVideoIdPlaying();
			location.setCurrentVideoIdPlaying(null);
			return mVideoMgr.stopWithId(videoId);
		}
	}
	
	/**
	 * When disabled, emptying the map makes every later location lookup fail, and the video
	 * manager is stopped. When enabled, locations, script URL and content are reloaded.
	 */
	public void initialize() {
		enabled = mConfigurationFetcherHelper.getBool(PSDK_NATIVE_CAMPAIGN_ENABLED, true);
		if (enabled) {
			updateLocations();
			mJsMgr.setUrl(mConfigurationFetcherHelper.getString(PSDK_NATIVE_CAMPAIGN_JAVASCRIPT));
			mVideoMgr.setConfig(mConfigurationFetcherHelper.getJSONArray(PSDK_NATIVE_CAMPAIGN_CONTENT));
		} else {
			synchronized (this) {
				mLocations.clear();
			}
			mVideoMgr.stop();
		}
	}
	
	@Override
	public void onConfigurationFetched(boolean success) {
		initialize();		
	}

	@Override
	public void onConnectivityChanged() {
		
	}

	/**
	 * Only sets the flag checked by showLocation and getProperties; a video that is already
	 * playing is not stopped here. reset clears the flag again.
	 */
	@Override
	public void disable() {
		mNoAdsPurchased = true;
		Log.d(TAG, "NativeCampaignImpl::disable - noAds purchased, disabling native campaign.");

	}

	@Override
	public void reset() {
		mNoAdsPurchased = false;
		Log.d(TAG, "NativeCampaignImpl::reset - noAds purchase cancelled, re-enabling native campaign.");
	}

	/**
	 * Runs the full properties pipeline, script included, but without raising the report count, so
	 * a readiness check is not counted as a request.
	 */
	@Override
	public boolean isReady(String locationName) {
		return getProperties(locationName, false) != null;
	}

	@Override
	public String getProperties(String locationName) {
		return getProperties(locationName, true);
	}
	
	/**
	 * Uses the same gates as showLocation, except that the no-ads flag is checked before taking
	 * the lock. It does not check whether a video is already playing. Returns the video manager's
	 * properties as a JSON string, or null when any step fails.
	 */
	public String getProperties(String locationName, boolean reportsIncrease) { 
		if (mNoAdsPurchased) {
			Log.e(TAG, "NativeCampaignImpl::getPath - service is disabled due to noAds purchase");
			return null;
		}
		
		synchronized (this) {
			if (!ServiceManager.instance().getAppLifeCycleMgr().isPsdkReady()) {
				Log.e(TAG, "NativeCampaignImpl::getPath - psdk is not ready");
				return null;
			}
			
			if (!enabled) {
				Log.e(TAG, "NativeCampaignImpl::getPath - service is disabled due to configuration");
				return null;
			}
			
			if (mJsMgr.getJsCode() == null) {
				Log.e(TAG, "NativeCampaignImpl::getPath - missing JS code, will not show");
				return null;
			}
			
			NativeCampaignLocation location = mLocations.get(locationName);
			if (location == null) {
				Log.e(TAG, "NativeCampaignImpl::getPath - location " + locationName + " is not configured");
				return null;
			}
				
			if (reportsIncrease) {
				location.setReports(location.getReports() + 1);
			}
			
			String videoId = mJsMgr.getVideoId(serialize(locationName));
			if (videoId == null) {
				Log.e(TAG, "NativeCampaignImpl::getPath - JS code did not return video");				
				return null;
			}
			
			JSONObject props = mVideoMgr.getProperties(locationName, videoId);
			if (props != null) {
				Log.e(TAG, "NativeCampaignImpl::getPath - returned: " + props.toString());
				return props.toString();
			}
			
			
			return null;
		}
	}
}
