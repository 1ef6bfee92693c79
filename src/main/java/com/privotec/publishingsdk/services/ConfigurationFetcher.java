/*
 * Each fetch call spawns a worker thread that downloads the whole body, parses it as JSON and
 * stores it, then posts one notification to the main looper, where every registered delegate
 * learns whether that fetch succeeded. Fetches may overlap, since each call starts its own thread,
 * and whichever parse finishes last is the stored configuration.
 */
package com.privotec.publishingsdk.services;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Fetches the configuration from the URL that the local configuration names ("configurationUrl"),
 * off the UI thread, at the start and on each return from the background. Every delegate then
 * hears the outcome on the UI thread.
 */
public class ConfigurationFetcher extends AppLifeCycleDelegate {
    private static final String TAG = "ConfigurationFetcher";
    private static final String PSDK_CONFIGURATION_URL = "configurationUrl";

    private final String mUrl;
    /**
     * Copy-on-write so a delegate can be added from any thread while the main thread walks the
     * list.
     */
    private final List<ConfigurationFetcherDelegate> mDelegates = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so delegates run on the UI thread whichever thread called fetch.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so the worker thread's write is seen by readers on other threads; a failed fetch
     * leaves the previous value in place.
     */
    private volatile JSONObject mFetchedConfiguration;

    public ConfigurationFetcher(JSONObject config) {
        // A missing key gives a null URL; fetch then throws inside its try and delegates hear
        // false.
        mUrl = config.optString(PSDK_CONFIGURATION_URL, null);
    }

    public void addConfigurationFetcherDelegate(ConfigurationFetcherDelegate delegate) {
        mDelegates.add(delegate);
    }

    /**
     * The last configuration fetched, or null before the first successful fetch.
     */
    public JSONObject getFetchedConfiguration() {
        return mFetchedConfiguration;
    }

    public void fetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        // Assigned only after the whole body parses, so a read or JSON error keeps
                        // the old configuration and leaves success false.
                        mFetchedConfiguration = new JSONObject(new PublishingSDKFileUtils().convertStreamToString(in));
                        success = true;
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "fetch failed from " + mUrl + ": " + e);
                }
                // success is assigned twice, so it is not effectively final; the posted Runnable
                // needs this copy.
                final boolean fetched = success;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConfigurationFetcherDelegate delegate : mDelegates) {
                            delegate.onConfigurationFetched(fetched);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onResume(AppLifeCycleResumeState appLifeCycleResumeState, Object activity) {
        // A resume after a plain pause does not refetch.
        if (appLifeCycleResumeState == AppLifeCycleResumeState.AFTER_BACKGROUND) {
            fetch();
        }
    }
}
