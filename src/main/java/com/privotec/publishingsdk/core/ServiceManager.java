/*
 * A process-wide singleton holding the core services. start builds them, registers the time
 * manager and the configuration fetcher for lifecycle events, creates the native campaign service,
 * marks the SDK ready and begins a configuration fetch. Every getter returns null until start has
 * run, and a second start replaces all services with new ones bound to the new Activity. start is
 * synchronized so two starts can't interleave, but the getters don't take the lock.
 */
package com.privotec.publishingsdk.core;

import android.app.Activity;
import android.view.ViewGroup;

import com.privotec.publishingsdk.psdknativecampaign.NativeCampaignImpl;
import com.privotec.publishingsdk.services.Analytics;
import com.privotec.publishingsdk.services.ConfigurationFetcher;
import com.privotec.publishingsdk.services.ConsentInstructor;
import com.privotec.publishingsdk.services.JSExecutor;
import com.privotec.publishingsdk.services.NativeCampaign;
import com.privotec.publishingsdk.services.PsdkTimeManager;

import org.json.JSONObject;

/**
 * The library's entry point: the host starts it with its Activity and the SDK's configuration,
 * and from then on the core services are reached through instance().
 */
public class ServiceManager {
    /**
     * Created eagerly when the class loads, so instance() never returns null.
     */
    private static final ServiceManager sInstance = new ServiceManager();

    private AppLifeCycleMgr mAppLifeCycleMgr;
    private ConsentInstructor mConsentInstructor;
    private Analytics mAnalytics;
    private JSExecutor mJSExecutor;
    private ConfigurationFetcher mConfigurationFetcher;
    private PsdkTimeManager mPsdkTimeManager;
    private GlobalData mGlobalData;

    public static ServiceManager instance() {
        return sInstance;
    }

    /**
     * Creates the core services, then the native-campaign service from the configuration's
     * "nativeCampaign" section with the host's content view as its container, and starts the
     * first configuration fetch.
     */
    public synchronized NativeCampaign start(Activity activity, JSONObject config) {
        // Built first because both registrations and the native campaign need it; building it also
        // raises the stored session number by one.
        mAppLifeCycleMgr = new AppLifeCycleMgr(activity);
        mConsentInstructor = new ConsentInstructor(activity);
        mAnalytics = new Analytics();
        mJSExecutor = new JSExecutor();
        mGlobalData = new GlobalData(config);
        mPsdkTimeManager = new PsdkTimeManager(activity);
        // Registration order is the order in which delegates hear each event: time manager, then
        // configuration fetcher.
        mAppLifeCycleMgr.register(mPsdkTimeManager);
        mConfigurationFetcher = new ConfigurationFetcher(config);
        mAppLifeCycleMgr.register(mConfigurationFetcher);

        // A missing or non-object "nativeCampaign" section gives the service an empty
        // configuration instead of null.
        JSONObject nativeCampaignConfig = config.optJSONObject("nativeCampaign");
        NativeCampaign nativeCampaign = new NativeCampaignImpl(
                nativeCampaignConfig != null ? nativeCampaignConfig : new JSONObject(),
                mAppLifeCycleMgr,
                new PublishingSDKAppInfo(activity),
                (ViewGroup) activity.findViewById(android.R.id.content));

        // Ready is set before the fetch begins, so isPsdkReady is true while the first fetch is
        // still pending.
        mAppLifeCycleMgr.setPsdkReady(true);
        mConfigurationFetcher.fetch();
        return nativeCampaign;
    }

    public AppLifeCycleMgr getAppLifeCycleMgr() {
        return mAppLifeCycleMgr;
    }

    public ConsentInstructor getConsentInstructor() {
        return mConsentInstructor;
    }

    public Analytics getAnalytics() {
        return mAnalytics;
    }

    public JSExecutor getJSExecutor() {
        return mJSExecutor;
    }

    public ConfigurationFetcher getConfigurationFetcher() {
        return mConfigurationFetcher;
    }

    public PsdkTimeManager getPsdkTimeManager() {
        return mPsdkTimeManager;
    }

    public GlobalData getGlobalData() {
        return mGlobalData;
    }
}
